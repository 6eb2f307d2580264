/*
 * Holds host-app and SDK settings given at construction, and getInfo merges them into a JSON
 * object with identifiers from SdkRuntime's preference store, the OS release and the device model.
 */
package unnamed

import android.os.Build
import org.json.JSONObject

/**
 * installId is the only parameter with a default, "0"; all the others must be passed.
 */
open class SdkConfig(
    val appName: String,
    val channel: String,
    val appVersionName: String,
    val appVersionCode: Int,
    val hostAid: String,
    val installId: String = "0",
    val initInnerApplog: Boolean,
    val initInnerOpenAdSdk: Boolean,
    val siteId: String,
    val preAdCodeId: String,
    val midAdCodeId: String,
    val excitingAdCodeId: String,
    val interstitialCodeId: String,
    val bannerAdCodeId: String,
    val novelVersion: String
) {
    open fun getInfo(): JSONObject {
        val json = JSONObject()
        // Looked up on every call, so the identifiers reflect the store's current state rather
        // than construction time.
        val preferenceStore = SdkRuntime.getInstance().preferenceStore
        val userId = preferenceStore.getUserId()
        val deviceId = preferenceStore.getDeviceId()
        json.put("appName", appName)
        json.put("aid", hostAid)
        json.put("channel", channel)
        json.put("appVersion", appVersionName)
        json.put("versionCode", appVersionCode)
        json.put("os_version", Build.VERSION.RELEASE)
        json.put("device_model", Build.MODEL)
        json.put("install_id", installId)
        json.put("open_udid", preferenceStore.getOpenUdid())
        json.put("uuid", preferenceStore.getUuid())
        json.put("device_id", deviceId)
        json.put("novel_version", novelVersion)
        json.put("novel_host", "pangolin")
        // A logged-out user gets no "user_id" key at all, although userId is still read above.
        if (preferenceStore.isLoggedIn()) {
            json.put("user_id", userId)
        }
        return json
    }
}
