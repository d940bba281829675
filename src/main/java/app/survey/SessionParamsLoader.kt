/*
 * Loads the base params for a survey's configuration, pairs them with its endpoint and body as
 * EndpointParams, and passes them to the submitter, whose result is returned. A null input or a
 * failed param load skips submission.
 */
package app.survey

class SessionParamsLoader(
    val submitter: Submitter,
    val paramsLoader: Mapper<SdkConfig, BaseParams>,
    dispatcher: TaskScheduler
) : UseCase<SurveyParams?, Unit>(dispatcher) {

    override fun run(params: SurveyParams?): Result<Unit> {
        val surveyParams = params ?: return Result.ThrowableWrapper.NullInput

        return when (val paramsResult = paramsLoader.load(surveyParams.configuration)) {
            is Result.ThrowableWrapper -> paramsResult
            is Result.SuccessResult -> {
                val parameters = EndpointParams(
                    surveyParams.endpoint,
                    surveyParams.body,
                    paramsResult.value
                )
                submitter.submit(parameters)
            }
        }
    }

}
