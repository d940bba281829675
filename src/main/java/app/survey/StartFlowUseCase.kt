/*
 * Runs the steps in order and returns the first failure, so a failed register skips the cache and
 * asset steps.
 */
package app.survey

/**
 * Requests a survey: the config params, the register request, an optional cache clear and the
 * survey's assets; the result is the survey with its page parameters.
 */
class StartFlowUseCase(
    val paramsLoader: Mapper<SdkConfig?, ConfigParams>,
    val requester: ConfigRequester,
    val cacheClearer: Mapper<Boolean, Unit>,
    val assetSaver: Mapper<List<SurveyAsset>, Unit>,
    dispatcher: TaskScheduler
) : UseCase<SdkConfig?, SurveyBundle>(dispatcher) {

    override fun run(param: SdkConfig?): Result<SurveyBundle> {
        val params = when (val loaded = paramsLoader.load(param)) {
            is Result.SuccessResult -> loaded.value
            is Result.ThrowableWrapper -> return loaded
        }
        // For example, a 204 reply arrives as NoSurvey and is returned as is, without running
        // cacheClearer or assetSaver.
        val config = when (val reply = requester.fetchConfig(params)) {
            is Result.SuccessResult -> reply.value
            is Result.ThrowableWrapper -> return reply
        }
        (cacheClearer.load(config.clearCache) as? Result.ThrowableWrapper)?.let { return it }
        (assetSaver.load(config.assets) as? Result.ThrowableWrapper)?.let { return it }
        // The assets are dropped here; only the survey, its parameters and its colours go on.
        return Result.SuccessResult(SurveyBundle(config.survey, config.deviceInfo, config.configuration))
    }
}
