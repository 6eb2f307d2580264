/*
 * Keeps the reader's font level and six font sizes, filled from the SETTING service's font config,
 * and lazily parses a banner config from that service. loadConfig passes the parsed JSON to
 * FlowController before it reads font values, and reports 0 on success, 1001 for empty text and
 * 1002 for a thrown error.
 */
package unnamed

import android.text.TextUtils
import org.json.JSONObject

class ReaderConfigManager : BaseManager() {
    private val TAG = "NovelSdk.ConfigManager"
    var fontLevel: Int = 2
        private set
    /**
     * Always six entries, because loadConfig only replaces values in place.
     */
    val fontSizeList: ArrayList<Int> = arrayListOf(18, 20, 22, 25, 29, 33)

    /**
     * Computed once on first read; a missing service yields "{}" and a parse failure yields an
     * empty object.
     */
    val bannerConfig: JSONObject by lazy {
        val settingAPI = ServiceRegistry.getService("SETTING") as SettingProvider?
        val config = settingAPI?.getBatteryConfig() ?: "{}"

        SdkLogger.logWarning(TAG, "banner config=$config")
        try {
            JSONObject(config)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Does nothing when no SETTING service is registered.
     */
    fun loadConfig() {
        val settingAPI = ServiceRegistry.getService("SETTING") as SettingProvider?
        val novelAPI = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
        settingAPI?.let {
            val result = it.getFontConfig()
            if (TextUtils.isEmpty(result)) {
                SdkLogger.logDebug(TAG, "there is no novel config")
                EventReporter.reportCodeFor(
                    client,
                    "novel_sdk_reader_config",
                    1001,
                    JSONObject().put("msg", "empty")
                )
                return
            }
            try {
                val config = JSONObject(result)
                // Dispatch runs first, so if it throws, the fonts stay unchanged and 1002 is
                // reported.
                client.getManager(FlowController::class.java).dispatchConfig(config)
                config?.optJSONObject("font")?.let { font ->
                    fontLevel = font.optInt("level", fontLevel)
                    // Without a size list, only the level changes.
                    val size = font.optJSONArray("size_list") ?: return@let
                    for (i in 0..5) {
                        // Missing positions keep their old size: a size_list of [16, 18] gives
                        // [16, 18, 22, 25, 29, 33].
                        fontSizeList[i] = size.optInt(i, fontSizeList[i])
                    }
                }
                SdkLogger.logWarning(TAG, "config success :$result")
                EventReporter.reportCodeFor(
                    client,
                    "novel_sdk_reader_config",
                    0,
                    JSONObject().put("msg", result)
                )
            } catch (e: Exception) {
                SdkLogger.logDebug(TAG, "there is no novel config")
                EventReporter.reportCodeFor(
                    client,
                    "novel_sdk_reader_config",
                    1002,
                    JSONObject().put("msg", result).put("error", e.toString())
                )
            }
        }
    }

    override fun init() {

    }
}
