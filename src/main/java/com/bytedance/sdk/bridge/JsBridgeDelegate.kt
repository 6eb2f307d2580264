/*
 * Connects page JavaScript to BridgeRegistry through two entry points, and both end in dispatch.
 * One is the call method of the object injected under INTERFACE_NAME; the other is a
 * dispatch_message URL that delegateMessage recognises. dispatch parses the JSON message, wraps
 * the WebView and callback id in a JsBridgeContext, and posts the registry call to the main
 * looper. A handler answers through JsBridgeContext.callback, which posts a script back to the
 * same WebView.
 */
package com.bytedance.sdk.bridge

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.bytedance.sdk.bridge.model.BridgeResult
import com.bytedance.sdk.bridge.model.IBridgeContext
import org.json.JSONObject

/** A WebView as the bridge handles it. */
class WebViewWrapper(val webView: WebView)

/**
 * The context of one call from a page: its Activity, and the callback that answers the page through
 * `window.__novelBridgeCallback(callbackId, result)`.
 */
class JsBridgeContext(private val webView: WebView, private val callbackId: String?) : IBridgeContext {
    override val activity: Activity
        get() {
            var context: Context? = webView.context
            // Unwraps ContextWrapper layers until one is an Activity or the chain ends. The
            // WebView must be created from an Activity, or from a context that wraps one, for the
            // cast below to succeed.
            while (context !is Activity && context is ContextWrapper) {
                context = context.baseContext
            }
            return context as Activity
        }

    override fun callback(result: BridgeResult) {
        // dispatch passes null when the message has no callbackId or an empty one, so such calls
        // get no answer.
        if (callbackId == null) {
            return
        }
        // JSONObject.quote turns the id into an escaped JavaScript string literal. The leading &&
        // test makes the script do nothing when the page has not defined the callback.
        val script = "window.__novelBridgeCallback && window.__novelBridgeCallback(" +
            JSONObject.quote(callbackId) + "," + result.toJSON() + ")"
        // Posting to the WebView moves evaluateJavascript onto the view's thread, so callback may
        // be called from any thread.
        webView.post { webView.evaluateJavascript(script, null) }
    }
}

/**
 * Joins a WebView to the BridgeRegistry. A page calls `NovelJsBridge.call(JSON.stringify({func, params, callbackId}))`,
 * or navigates to `<appName>://dispatch_message?message=<the same JSON>`; the call runs on the main thread.
 */
object JsBridgeDelegate {
    const val INTERFACE_NAME = "NovelJsBridge"

    private val mainHandler = Handler(Looper.getMainLooper())

    fun wrapWebView(webView: WebView): Any = WebViewWrapper(webView)

    fun delegateJavaScriptInterface(wrapper: WebViewWrapper, lifecycle: Lifecycle?) {
        wrapper.webView.addJavascriptInterface(JsInterface(wrapper.webView), INTERFACE_NAME)
    }

    fun delegateMessage(wrapper: WebViewWrapper, url: String, lifecycle: Lifecycle?): Boolean {
        val uri = Uri.parse(url)
        val appName = unnamed.BridgeConfigHolder.bridgeConfig.appName
        // The scheme must equal the configured appName and the host must be dispatch_message.
        // Returning false tells the caller that the URL was not consumed.
        if (uri.scheme != appName || uri.host != "dispatch_message") {
            return false
        }
        // A matching URL without a message parameter also returns false.
        dispatch(wrapper.webView, uri.getQueryParameter("message") ?: return false)
        return true
    }

    private fun dispatch(webView: WebView, message: String) {
        // A malformed message makes the JSONObject constructor throw JSONException, and nothing
        // here catches it.
        val json = JSONObject(message)
        // optString yields "" for a missing key, and ifEmpty turns that into null.
        val context = JsBridgeContext(webView, json.optString("callbackId").ifEmpty { null })
        val params = json.optJSONObject("params") ?: JSONObject()
        // JavascriptInterface methods are called on a WebView background thread, so posting here
        // gives both entry points the main thread for BridgeRegistry.call. A missing func reaches
        // the registry as "".
        mainHandler.post { BridgeRegistry.call(webView, json.optString("func"), params, context) }
    }

    class JsInterface(private val webView: WebView) {
        @JavascriptInterface
        fun call(message: String) {
            dispatch(webView, message)
        }
    }
}
