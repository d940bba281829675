/*
 * Gathers what ConfigFetcher sends in one register request.
 */
package app.survey

import app.builder.Platform
import app.builder.Position

/** What the register request sends; requestCode is the position the reply's page is shown at. */
class ConfigParams(
    val apiKey: String,
    val deviceInfo: DeviceSpecs,
    val baseParams: BaseParams,
    val rewardMode: Boolean,
    val offerwall: Boolean,
    val position: Position,
    val encryption: String?,
    val platform: Platform,
    val theme: String?
) {
    /**
     * Derived on each read; a position whose id is 3 gives requestCode 3, which the parser turns
     * into ScreenPosition(3).
     */
    val requestCode: Int get() = position.id
}
