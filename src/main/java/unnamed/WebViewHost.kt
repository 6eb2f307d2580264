/*
 * Contract pairing a bridge WebContainer with its JsWebView.
 */
package unnamed

import com.bytedance.sdk.bridge.WebContainer

interface WebViewHost {

    val container: WebContainer

    val webView: JsWebView
}
