/*
 * Default hooks that a host app customises by overriding the open methods; most base versions
 * return neutral values or do nothing. Creating a WebView goes through createWebView, which times
 * obtainWebView and reports the cost. obtainWebView prefers a viewHost WebView and otherwise
 * builds one with fixed settings. Several methods read state from the SdkRuntime singleton
 * (viewHost, preferenceStore) and from CommonParamsHolder, so they give non-default results only
 * once those are set up. Js notifications go out on the shared event bus.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.MainThread
import com.bytedance.novel.data.item.NovelInfo
import org.json.JSONObject

open class NovelBusinessService : AbstractTipsComponent() {
    companion object {
    }

    /**
     * Log tag for showDialog's warning.
     */
    private val tag = "BusinessService"

    override fun getName() = "BUSINESS"

    /**
     * Base version ignores both arguments and returns a new empty JSONObject on each call.
     */
    open fun putCustomValue(key: String?, value: String?): JSONObject {
        return JSONObject()
    }

    @MainThread
    open fun onNovelInit(context: Activity, novelInfo: NovelInfo, novelInitPara: JSONObject) {

    }

    @MainThread
    open fun onItemChanged(bookId: String, itemId: String, mode: Int) {

    }

    /**
     * The host's own more-menu for the open book; none by default.
     */
    @MainThread
    open fun showMoreMenu(activity: Activity, novelInfo: NovelInfo, extraParams: JSONObject) {
    }

    /**
     * Base version always returns false, whatever the uri or extras.
     */
    @MainThread
    open fun handleDeepLink(context: Context, uri: Uri, extra: Bundle?): Boolean {
        return false
    }

    open fun onAppStart(context: Context) {
        // do nothing.
    }

    /**
     * Empty subclasses, so the fallback WebView gets default client behaviour under these class
     * types.
     */
    class NovelWebViewClient : WebViewClient() {
    }

    class NovelWebChromeClient : WebChromeClient() {
    }

    /**
     * Creates a WebView and reports how long the creation took.
     */
    fun createWebView(context: Context, options: WebViewOptions?): WebView? {
        // elapsedRealtime is monotonic, so the reported cost is not skewed by wall-clock changes.
        // It covers both the viewHost path and the fallback.
        val start = SystemClock.elapsedRealtime()
        // obtainWebView is open, so a subclass override is what gets timed.
        val webView = obtainWebView(context, options)
        val cost = SystemClock.elapsedRealtime() - start
        // Reported even when webView is null; cost is in milliseconds, the unit of
        // elapsedRealtime.
        EventReporter.reportEvent("novel_sdk_create_web_view", JSONObject().put("web", "2"), JSONObject().put("cost", cost))
        return webView
    }

    /**
     * The lint warning for enabling JavaScript is suppressed because the fallback turns it on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    open fun obtainWebView(context: Context, options: WebViewOptions?): WebView? {
        // A WebView from viewHost is returned as is; the settings and clients below apply only
        // to the fallback.
        val hostWebView = SdkRuntime.getInstance().viewHost?.createWebView(context)
        if (hostWebView != null) {
            return hostWebView
        }
        return WebView(context).apply {
            settings.apply {
                // Every fallback WebView has JavaScript and DOM storage on, while file access,
                // file-URL access and password saving are off.
                setDomStorageEnabled(true)
                javaScriptEnabled = true
                allowFileAccess = false
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                savePassword = false
            }

            webChromeClient = NovelWebChromeClient()
            webViewClient = NovelWebViewClient()
        }
    }

    open fun createPreferences(context: Context, vararg keys: String): KeyValueStore {
        // Keys are joined with no separator into one store name, e.g. keys "novel" and "sp" give
        // "novelsp".
        return SharedPrefsStore(context, keys.joinToString(""))
    }

    open fun getDefaultCategory(): String {
        return "news_article"
    }

    fun getSdkChannel(): String {
        // Returns preferenceStore's user id, or an empty string when the runtime, the store or the
        // id is null.
        return SdkRuntime.getInstance()?.preferenceStore?.getUserId() ?: ""
    }

    fun getSdkAppId(): String {
        // Returns preferenceStore's device id, with the same empty-string fallback as
        // getSdkChannel.
        return SdkRuntime.getInstance()?.preferenceStore?.getDeviceId() ?: ""
    }

    open fun isLoginRequired(): Boolean {
        return false
    }

    open fun isPrivacyMode(): Boolean {
        return false
    }

    open fun refresh() {

    }

    open fun notifyJs(name: String, value: String) {
        // Logged at debug level, then posted as a JsNotificationEvent on the shared event bus.
        SdkLogger.logDebug("NovelSdk", "sendJsNotification $name $value")
        EventBusHolder.getEventBus().post(JsNotificationEvent(name, value))
    }

    // Appends the common query parameters to a non-empty url.
    open fun appendCommonParams(url: String): String {
        if (url.isNotEmpty()) {
            // Query parameters already in the url stay, and each common param is appended after
            // them, so a key present in both appears twice. E.g. "a?x=1" with common params {c:
            // "2"} becomes "a?x=1&c=2".
            Uri.parse(url)?.buildUpon()?.let { builder ->
                val paraObj = CommonParamsHolder.getInstance().getCommonParams()
                val keyItr = paraObj.keys()
                while (keyItr.hasNext()) {
                    val key = keyItr.next()
                    paraObj.optString(key)?.let { value ->
                        builder.appendQueryParameter(key, value)
                    }
                }
                // This return exits appendCommonParams from inside the let lambda with the rebuilt
                // url.
                return builder.build().toString()
            }
        }
        // Reached for an empty url, which comes back unchanged.
        return url
    }

    open fun getCustomValue(key: String?): String {
        return ""
    }

    open fun isPreload(): Boolean {
        return false
    }

    open fun isEnabled(): Boolean {
        return true
    }

    open fun getExtraInfo(): String {
        return ""
    }

    /**
     * The base service holds nothing, so there is nothing to release.
     */
    override fun dispose() {

    }

    /**
     * Always returns null. Any dialog is shown by viewHost, and the warning is logged whether
     * or not viewHost exists.
     */
    open fun showDialog(activity: Activity, message: JSONObject, cancelTask: Runnable, confirmTask: Runnable): Dialog? {
        SdkRuntime.getInstance()?.viewHost?.showConfirmDialog(activity, message, cancelTask, confirmTask)
        SdkLogger.logWarning(tag, "showDialog $message")
        return null
    }

}
