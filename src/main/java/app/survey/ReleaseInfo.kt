/*
 * Describes the SDK release for error events.
 */
package app.survey

class ReleaseInfo(@JvmField val release: String, @JvmField val dist: String, @JvmField val build: Int)

/** The SDK's own release, named in every error event. */
class SdkRelease(val framework: FrameworkInfo) : ReleaseInfoProvider {
    /**
     * Name n and version name v give release n@v; dist and build are both sdkVersion, one as text
     * and one as a number.
     */
    override fun getReleaseInfo() = ReleaseInfo(framework.sdkName + "@" + framework.sdkVersionName, framework.sdkVersion.toString(), build)

    override fun getBuild() = framework.sdkVersion
}
