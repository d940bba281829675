/*
 * Builds DeviceSpecs from Build constants, the package manager and the current configuration, and
 * gives the current time in UTC.
 */
package app.survey

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads the device and the host app from Android. */
class AndroidDeviceInfo(val context: Context) : DeviceInfoProvider {
    override fun getDeviceInfo(): DeviceSpecs {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Read at call time; any orientation other than landscape, including undefined, is
        // reported as portrait.
        val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // The first supported ABI is the arch, or null when the list is empty; simulator is true
        // for a fingerprint that starts with generic or contains robolectric.
        return DeviceSpecs(
            Build.DEVICE,
            Build.MODEL,
            Build.MANUFACTURER,
            Build.SUPPORTED_ABIS.firstOrNull(),
            if (landscape) "landscape" else "portrait",
            Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric"),
            Build.VERSION.RELEASE,
            context.applicationInfo.loadLabel(context.packageManager).toString(),
            context.packageName,
            packageInfo.versionName,
            PackageInfoCompat.getLongVersionCode(packageInfo).toString()
        )
    }

    /**
     * Each call builds its own formatter because SimpleDateFormat is not thread-safe; the quoted Z
     * is literal text, which is correct only because the zone is set to UTC.
     */
    override fun getTimestamp(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())
}
