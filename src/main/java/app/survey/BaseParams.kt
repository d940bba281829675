package app.survey

/** The parameters every request to the survey server carries. */
data class BaseParams(
    @JvmField val apiKey: String,
    @JvmField val deviceId: String,
    @JvmField val surveyFormat: Int?,
    @JvmField val surveyId: String?,
    @JvmField val requestUuid: String?,
    @JvmField val version: Int,
    @JvmField val debug: Boolean,
    @JvmField val timestamp: String,
    @JvmField val clickId: String?,
    @JvmField val encryption: String,
    @JvmField val optOut: Boolean
)
