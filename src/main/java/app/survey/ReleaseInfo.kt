package app.survey

class ReleaseInfo(@JvmField val release: String, @JvmField val dist: String, @JvmField val build: Int)

/** The SDK's own release, named in every error event. */
class SdkRelease(val framework: FrameworkInfo) : ScreenProvider {
    override fun getScreen() = ReleaseInfo(framework.sdkName + "@" + framework.sdkVersionName, framework.sdkVersion.toString(), size)

    override fun getSize() = framework.sdkVersion
}
