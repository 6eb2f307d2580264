package unnamed

/**
 * Passed to a handler through bindContext.
 */
interface WebViewHost {

    fun getContainer() : WebContainer

    fun getWebView() : JsWebView
}
