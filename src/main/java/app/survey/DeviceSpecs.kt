/*
 * Describes the device and the host app, and turns them into the snake_case keys the server
 * expects.
 */
package app.survey

import org.json.JSONObject

/** The device and the host app, as the register request and the error events describe them. */
class DeviceSpecs(
    @JvmField val name: String?,
    @JvmField val model: String?,
    @JvmField val manufacturer: String?,
    @JvmField val arch: String?,
    @JvmField val orientation: String?,
    @JvmField val simulator: Boolean,
    @JvmField val osVersion: String?,
    @JvmField val appName: String?,
    @JvmField val appIdentifier: String?,
    @JvmField val appVersion: String?,
    @JvmField val appBuild: String?
)

/**
 * Wraps DeviceSpecs only to serialise it.
 */
class DeviceInfoJson(val deviceInfo: DeviceSpecs) {
    /**
     * Builds a fresh object on each call. org.json removes a key whose value is null, so absent
     * fields such as a null arch are left out, while simulator is always written as a boolean.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("device_name", deviceInfo.name)
        put("device_model", deviceInfo.model)
        put("manufacturer", deviceInfo.manufacturer)
        put("arch", deviceInfo.arch)
        put("orientation", deviceInfo.orientation)
        put("simulator", deviceInfo.simulator)
        put("os_ver", deviceInfo.osVersion)
        put("app_name", deviceInfo.appName)
        put("app_id", deviceInfo.appIdentifier)
        put("app_version", deviceInfo.appVersion)
        put("app_build", deviceInfo.appBuild)
    }
}
