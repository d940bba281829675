/*
 * Carries the parsed register reply from ConfigParsers to StartFlowUseCase.
 */
package app.survey

/** The register request's reply: the survey, its page parameters, colours and assets. */
class Config(
    val survey: Survey,
    val deviceInfo: DeviceInfo,
    val configuration: SurveyConfiguration,
    val assets: List<SurveyAsset>,
    val clearCache: Boolean
)

data class SurveyConfiguration(@JvmField val backgroundColor: String?)

/** One file the survey page needs, fetched from url and kept in the cache. */
class SurveyAsset(@JvmField val url: String) {
    /**
     * The last path segment of url, e.g. a/b/logo.png gives logo.png; assets that share that
     * segment share one cache file.
     */
    val fileName: String get() = url.substringAfterLast('/')
}
