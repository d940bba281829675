package app.survey

class FallbackDataSource(
    val primary: SurveyResourceApi,
    val secondary: SurveyResourceApi
) : SurveyApi {

    override fun sendAnswer(answer: SurveyAnswer): Result<Unit> {
        // Failure must stay above the general ThrowableWrapper branch. Only a Failure from the
        // primary triggers the secondary read, whose bytes are then written to the primary; any
        // other error is returned.
        return when (val primaryRead = primary.readBytes(answer)) {
            is Result.ThrowableWrapper.Failure -> {
                when (val secondaryRead = secondary.readBytes(answer)) {
                    is Result.SuccessResult -> when (val primaryWrite = primary.writeBytes(
                        answer,
                        secondaryRead.value
                    )) {
                        is Result.SuccessResult -> Result.SuccessResult(Unit)
                        is Result.ThrowableWrapper -> primaryWrite
                    }
                    is Result.ThrowableWrapper -> secondaryRead
                }
            }
            is Result.SuccessResult -> Result.SuccessResult(Unit)
            is Result.ThrowableWrapper -> primaryRead
        }
    }

    /**
     * dismiss, selectAnswer and sendAnswers use only the primary, with no fallback.
     */
    override fun dismiss(): Result<Unit> {
        return primary.refresh()
    }

    override fun selectAnswer(reason: String): Result<Unit> {
        return primary.fetchSurvey(reason)
    }

    override fun sendAnswers(
        batchSaveTasks: MutableList<SurveyAnswer>
    ): Result<Unit> {
        return primary.fetchSurveys(batchSaveTasks)
    }

}
