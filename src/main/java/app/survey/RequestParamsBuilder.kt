/*
 * Assembles BaseParams for a request from an SdkConfig, the advertising info, framework info and a
 * device timestamp. Advertising info is fetched first and framework info second, and each step
 * returns its failure as soon as that failure occurs. A failed advertising lookup therefore
 * prevents the framework lookup, and a null config returns NullInput.
 */
package app.survey

class RequestParamsBuilder(
    val frameworkLoader: Mapper<*, FrameworkInfo>,
    val advertisingSource: Mapper<*, AdvertisingInfo>,
    val deviceInfo: DeviceInfoProvider,
) : Mapper<SdkConfig?, BaseParams>() {

    override fun load(input: SdkConfig?): Result<BaseParams> {
        return if (input != null) {
            // Any failure wrapper returned here, such as one for a missing advertising id, becomes
            // this builder's result unchanged.
            val infoResult = advertisingSource.execute()

            val advertisingInfo = if (infoResult is Result.SuccessResult) {
                infoResult.value
            } else {
                return infoResult as Result.ThrowableWrapper
            }

            // Reached only when the advertising info succeeded.
            val frameworkResult = frameworkLoader.execute()

            val framework = if (frameworkResult is Result.SuccessResult) {
                frameworkResult.value
            } else {
                return frameworkResult as Result.ThrowableWrapper
            }

            // debug is the inverse of release mode, opt_out is the limit-ad-tracking flag, encryption
            // is always "no_encrypt", and the timestamp
            // is taken when these params are built.
            Result.SuccessResult(
                BaseParams(
                    input.apiKey,
                    advertisingInfo.advertisingId,
                    input.surveyFormat,
                    input.surveyId,
                    input.requestUuid,
                    framework.sdkVersion,
                    !input.isReleaseMode,
                    deviceInfo.timestamp,
                    input.clickId,
                    "no_encrypt",
                    advertisingInfo.isLimited
                )
            )
        } else {
            Result.ThrowableWrapper.NullInput
        }
    }

}
