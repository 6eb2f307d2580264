/*
 * Extension functions that attach a JsHandler to a JsWebView's WebView through JsBridgeManager and
 * record it in JsHandlerRegistry under the view's key. unregister reverses both steps and unbinds
 * the handler's context.
 */
package unnamed

import android.text.TextUtils

fun JsHandler.register(webView: JsWebView?) {
    webView?.run {
        val key = getKey()
        // A null web view does nothing, an empty key only logs, and a null WebView skips both the
        // bridge and the registry.
        if (!TextUtils.isEmpty(key)) {
            webView.getWebView()?.run {
                JsBridgeManager.instance.registerModule(this@register, this)
                JsHandlerRegistry.addHandler(key, this@register)
            }
        } else {
            SdkLogger.logDebug("INovelJSHandlerInterface", "[register] key is empty")
        }
    }
}

fun JsHandler.unregister(webView: JsWebView?) {
    webView?.run {
        val key = getKey()
        if (!TextUtils.isEmpty(key)) {
            webView.getWebView()?.run {
                JsBridgeManager.instance.unregisterModule(this@unregister, this)
                JsHandlerRegistry.removeHandler(key, this@unregister)
                bindContext(null)
                SdkLogger.logDebug("INovelJSHandlerInterface", "un register ${this@unregister::class.java.name}")
            }
        } else {
            SdkLogger.logDebug("INovelJSHandlerInterface", "[unregister] key is empty")
        }
    }
}
