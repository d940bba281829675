/*
 * Builds the survey Interactor by hand, creating one HttpRemoteApi, one AndroidDeviceInfo and one
 * FrameworkInfo and sharing each with every part that needs it. The start-flow use case gets a
 * params loader, a config fetcher, an asset check and a batch saver. The session use case submits
 * results with the same base params. The error use case logs through one ErrorReporter.
 */
package app.survey

import android.content.Context
import com.pollfish.internal.SdkEnvironment
import java.io.File

/**
 * Joins the SDK's parts: the three use cases the state machine runs, over the survey server at
 * HttpRemoteApi.baseUrl() and a cache in the app's cache folder.
 */
object SurveyModule {
    const val SDK_NAME = "android"
    const val SDK_VERSION = 1
    const val SDK_VERSION_NAME = "1.0"

    @JvmStatic
    fun interactor(context: Context, config: SdkConfig, advertisingId: AdvertisingIdSource, scheduler: TaskScheduler): Interactor {
        // Every network call and both asset sources below use this one api, whose files live in a
        // "survey" folder under the app's cache dir.
        val api = HttpRemoteApi(HttpRemoteApi.baseUrl(), File(context.cacheDir, "survey"))
        val device = AndroidDeviceInfo(context)
        val framework = FrameworkInfo(SDK_NAME, SDK_VERSION, SDK_VERSION_NAME)
        val baseParams = RequestParamsBuilder(
            object : Mapper<Any?, FrameworkInfo>() {
                // Ignores its input. The framework info is fixed, so this mapper always succeeds
                // with the same object.
                override fun load(input: Any?) = Result.SuccessResult(framework)
            },
            AdvertisingInfoLoader(advertisingId),
            device
        )
        // Both sources read through the same api and differ only by their boolean flag.
        val assets = FallbackDataSource(ResourceSource(api, false), ResourceSource(api, true))
        // Once every asset is in the cache, the cache keeps only these.
        val keepOnly = object : Mapper<List<SurveyAsset>, Unit>() {
            // A null list becomes an empty one, so keepOnly always gets a mutable list.
            override fun load(input: List<SurveyAsset>?) = assets.keepOnly(input.orEmpty().toMutableList())
        }
        @Suppress("UNCHECKED_CAST")
        val startFlow = StartFlowUseCase(
            ParamsLoader(VoidResultMapper(device) as Mapper<*, DeviceSpecs>, baseParams),
            ConfigFetcher(api),
            BooleanResultMapper(assets) as Mapper<Boolean, Unit>,
            BatchSaver(assets, keepOnly, scheduler),
            scheduler
        )
        // Errors are tagged with the production environment and with the same device and framework
        // info the requests carry.
        val reporter = ErrorReporter(config, SdkEnvironment.PRODUCTION, device, SdkRelease(framework), advertisingId, api)
        return Interactor(
            startFlow,
            SessionParamsLoader(SurveySubmitter(api), baseParams, scheduler),
            ErrorResultHandler(DualLogger(reporter, reporter), scheduler) as UseCase<ErrorReport, Unit>
        )
    }
}
