/*
 * Caches A/B results for the process. Each requestAbTest made before a success starts a request. A
 * good response flows through AbTestResponseCallback into applyAbData, which stores the version
 * and parameter and sets loaded. After that, requests run the callback at once with no network
 * call, and errors are only logged.
 */
package unnamed

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject

object AbTestManager {
    /**
     * Builds a body of the form {"filter_keys":[...]} that names the four keys to fetch.
     */
    private val filterKeysJson: String = JSONObject().put("filter_keys", JSONArray(arrayOf("enter_sdk_ad_strategy", "web_preload", "web_load_type", "open_book"))).toString()
    private var loaded = false
    var version = ""
        private set
    var parameter: String? = null
        private set

    fun checkLoaded() {
        if (loaded) {

        }
    }

    fun requestAbTest(successCallback: () -> Unit) {
        // Once loaded, the callback runs synchronously on the caller's thread.
        if (loaded) {
            successCallback.invoke()
            return
        }
        val callback = AbTestResponseCallback(successCallback)
        // Errors go to IgnoreErrorCallback, though AbTestCallback already turns failures into
        // responses.
        AbTestInfoRequest(filterKeysJson).asyncRun(0).subscribe(callback, IgnoreErrorCallback)
    }

    internal fun applyAbData(data: AbTestData) {
        SdkLogger.logInfo("NovelSdk.ABTestTrigger", "onSuccess ${data.abVersion}")
        // An empty field keeps the earlier value, so version stays "" and parameter null unless
        // the server sends them.
        if (!TextUtils.isEmpty(data.abVersion)) {
            version = data.abVersion.trim()
        }
        if (!TextUtils.isEmpty(data.abParameter)) {
            parameter = data.abParameter.trim()
        }
        // Set even when both fields were empty, so later calls skip the request.
        loaded = true
    }

    internal fun logError(code: Int, message: String) {
        SdkLogger.logDebug("NovelSdk.ABTestTrigger", "request ab error $code and $message")
    }
}
