/*
 * Builds ConfigParams from an SdkConfig by loading the base request params, then the device specs,
 * and copying the config's own fields beside them. Each step returns its failure wrapper as soon
 * as that failure occurs, and a null config gives NullInput.
 */
package app.survey

class ParamsLoader(
    val deviceSpecsSource: Mapper<*, DeviceSpecs>,
    val baseParamsLoader: Mapper<SdkConfig, BaseParams>
) : Mapper<SdkConfig?, ConfigParams>() {

    override fun load(input: SdkConfig?): Result<ConfigParams> {
        return if (input != null) {
            val baseResult = baseParamsLoader.load(input)

            // Base params are loaded first, so a failure there skips the device specs lookup
            // entirely.
            val baseParams = if (baseResult is Result.SuccessResult) {
                baseResult.value
            } else {
                return baseResult as Result.ThrowableWrapper
            }

            // The device specs come from execute, which takes no input, unlike the load call
            // above.
            val deviceResult = deviceSpecsSource.execute()

            val device = if (deviceResult is Result.SuccessResult) {
                deviceResult.value
            } else {
                return deviceResult as Result.ThrowableWrapper
            }

            Result.SuccessResult(
                ConfigParams(
                    input.apiKey,
                    device,
                    baseParams,
                    input.isRewardMode,
                    input.offerwallMode,
                    input.position,
                    input.encryption,
                    input.platform,
                    input.theme
                )
            )
        } else {
            Result.ThrowableWrapper.NullInput
        }
    }

}
