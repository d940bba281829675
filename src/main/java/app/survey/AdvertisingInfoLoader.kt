/*
 * Combines the advertising id and the limit-ad-tracking flag from one AdvertisingIdSource into an
 * AdvertisingInfo, returning the first failure unchanged.
 */
package app.survey

class AdvertisingInfoLoader(
    val infoSource: AdvertisingIdSource
) : Mapper<Void, AdvertisingInfo>() {

    override fun load(input: Void?): Result<AdvertisingInfo> {
        val idResult = infoSource.getAdvertisingId()

        val id = if (idResult is Result.SuccessResult) {
            idResult.value
        } else {
            return idResult as Result.ThrowableWrapper
        }

        // The flag is requested only after the id succeeded, so a failed id lookup skips this
        // second call.
        return when (val detectionResult = infoSource.isLimitAdTrackingEnabled()) {
            is Result.SuccessResult -> Result.SuccessResult(AdvertisingInfo(id, detectionResult.value))
            is Result.ThrowableWrapper -> detectionResult
        }
    }

}
