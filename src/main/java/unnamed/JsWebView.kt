package unnamed

import android.webkit.WebView

interface JsWebView {

    /**
     * 需要保证 getKey 和 JsHandler#bindContext 中的WebViewHost#getWebView 是同一个对象
     */
    fun getKey(): String
    fun onEvent(action: String, param: String)
    /**
     * When this is null, register and unregister do nothing.
     */
    fun getWebView(): WebView?
}
