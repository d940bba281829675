package app.survey

class AdvertisingInfoLoader(
    val infoSource: SurveyStatusProvider
) : Mapper<Void, AdvertisingInfo>() {

    override fun load(input: Void?): Result<AdvertisingInfo> {
        // The id is fetched first. If that fails, the limited flag is never queried, and either
        // failure is returned unchanged.
        val idResult = infoSource.getStatus()

        val id = if (idResult is Result.SuccessResult) {
            idResult.value
        } else {
            return idResult as Result.ThrowableWrapper
        }

        return when (val detectionResult = infoSource.isEnabled()) {
            is Result.SuccessResult -> Result.SuccessResult(AdvertisingInfo(id, detectionResult.value))
            is Result.ThrowableWrapper -> detectionResult
        }
    }

}
