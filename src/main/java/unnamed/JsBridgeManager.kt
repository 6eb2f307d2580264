/*
 * Routes bridge setup and incoming WebView messages to BridgeRegistry and JsBridgeDelegate, with
 * module registration tied to either a Lifecycle or a WebView. Both delegation calls wrap the
 * WebView before handing it on. Any exception is printed and reported through an optional
 * BridgeService instead of reaching the caller. The message filter, injector and listener are
 * exposed only through getters and may be null.
 */
package unnamed

import android.arch.lifecycle.Lifecycle
import android.webkit.WebView
import com.bytedance.sdk.bridge.BridgeRegistry
import com.bytedance.sdk.bridge.JsBridgeDelegate
import com.bytedance.sdk.bridge.JsInjector
import com.bytedance.sdk.bridge.WebViewListener
import com.bytedance.sdk.bridge.WebViewWrapper

import com.bytedance.sdk.bridge.api.BridgeService

object JsBridgeManager {
  /**
   * Refers to the object itself, for callers that expect an instance accessor.
   */
  val instance = this


  private var messageFilter: Filter<String>? = null

  private var injector: JsInjector? = null

  private var webViewListener: WebViewListener? = null

  /**
   * Looked up once when the object initializes; if it is null, error reporting is skipped.
   */
  private val bridgeService: BridgeService? = ServiceManager.getService(BridgeService::class.java)

  fun registerModule(bridgeModule: Any, lifecycle: Lifecycle) {
    BridgeRegistry.registerModule(bridgeModule, lifecycle, null)
  }

  fun registerModule(bridgeModule: Any, webView: WebView) {
    BridgeRegistry.registerModule(bridgeModule, webView)
  }

  fun unregisterModule(bridgeModule: Any, webView: WebView) {
    BridgeRegistry.unregisterModule(bridgeModule, webView)
  }

  fun delegateJavaScriptInterface(webView: WebView, lifecycle: Lifecycle?) {
    try {
      JsBridgeDelegate
        .delegateJavaScriptInterface(
          JsBridgeDelegate.wrapWebView(webView) as WebViewWrapper,
          lifecycle
        )
    } catch (e: Exception) {
      e.printStackTrace()
      bridgeService?.reportErrorInfo(
        "JsBridgeManager",
        "delegateJavaScriptInterface $e"
      )
    }
  }

  /**
   * Returns the delegate's answer, or false if wrapping or delegation throws.
   */
  fun delegateMessage(webView: WebView, url: String, lifecycle: Lifecycle?): Boolean {
    try {
      return JsBridgeDelegate.delegateMessage(
          JsBridgeDelegate.wrapWebView(webView) as WebViewWrapper,
          url,
          lifecycle
        )
    } catch (e: Exception) {
      e.printStackTrace()
      bridgeService?.reportErrorInfo(
        "JsBridgeManager",
        "delegateMessage $e"
      )
    }
    return false
  }

  fun getMessageFilter(): Filter<String>? {
    return messageFilter
  }

  fun getInjector(): JsInjector? {
    return injector
  }

  fun getWebViewListener(): WebViewListener? {
    return webViewListener
  }
}
