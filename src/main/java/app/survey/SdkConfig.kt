package app.survey

import app.builder.Platform
import app.builder.Position

/**
 * The parameters the host app starts the SDK with.
 */
data class SdkConfig @JvmOverloads constructor(
    @JvmField val apiKey: String,
    val isReleaseMode: Boolean = false,
    val isRewardMode: Boolean = false,
    @JvmField val offerwallMode: Boolean = false,
    val position: Position = Position.BOTTOM_RIGHT,
    val padding: Int = 0,
    val isOverlay: Boolean = false,
    val platform: Platform = Platform.NATIVE,
    @JvmField val manualShow: Boolean = false,
    @JvmField val sessionMode: Boolean = false,
    val requestUuid: String? = null,
    val clickId: String? = null,
    val surveyFormat: Int? = null,
    val surveyId: String? = null,
    val encryption: String? = null,
    val theme: String? = null
)
