/*
 * Ties a WebView to the JS bridge for as long as its owner lives. The constructor enables
 * JavaScript and registers the common handler, bound to this page and its container. It also
 * registers a page-control module whose callbacks finish the activity, set its title and track the
 * swipe and visibility flags, and installs a WebViewClient that routes bridge messages and
 * novel_business links. preload queues requests into the PreLoader, fetchResult hands back their
 * cached answers, and destroy undoes the registrations and frees the preloader, so owners must
 * call it when they are done.
 */
package com.bytedance.novel.channel

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.novel.channel.impl.NovelCommonJsHandler
import com.bytedance.sdk.bridge.WebContainer
import com.bytedance.sdk.bridge.model.IBridgeContext
import org.json.JSONObject
import unnamed.JsBridgeManager
import unnamed.JsWebView
import unnamed.NetworkResponse
import unnamed.PageControlModule
import unnamed.PreLoadFetcher
import unnamed.PreLoadItem
import unnamed.PreLoader
import unnamed.SdkController
import unnamed.VisibilityState
import unnamed.WebViewHost
import unnamed.register
import unnamed.unregister

/**
 * A web page of the app on [view], with its JS bridge: NovelCommonJsHandler and PageControlModule answer the page's
 * calls, requests preloaded here answer the page's matching novel.fetch, and the page's novel_business links go to
 * SdkController.openUri.
 */
class NovelWebPage(
    private val activity: Activity,
    private val lifecycle: Lifecycle,
    private val view: WebView,
    private val pageContainer: WebContainer
) : JsWebView, VisibilityState, PreLoadFetcher {
    private val jsHandler = NovelCommonJsHandler()
    private val preLoader = PreLoader()
    /**
     * Starts true and changes only through the page's onPageInvisible and onPageVisible bridge
     * calls.
     */
    override var isVisible = true
    override var state = ""
    /**
     * Changed only by the page's setSwipeDisabled and setSwipeEnabled calls, and read-only from
     * outside.
     */
    var swipeEnabled = true
        private set

    private val pageControl = object : PageControlModule() {
        override fun close() = activity.finish()

        override fun setTitle(title: String?, params: JSONObject?) {
            activity.title = title
        }

        override fun setSwipeDisabled() {
            swipeEnabled = false
        }

        override fun setSwipeEnabled() {
            swipeEnabled = true
        }

        override fun onPageInvisible(context: IBridgeContext?) {
            isVisible = false
        }

        override fun onPageVisible(context: IBridgeContext?) {
            isVisible = true
        }
    }

    init {
        // JavaScript is turned on here, before the owner calls loadUrl, because the bridge
        // handlers are reachable only from scripts running in the page.
        view.settings.javaScriptEnabled = true
        jsHandler.register(this)
        jsHandler.bindContext(object : WebViewHost {
            override val container = pageContainer
            override val webView: JsWebView = this@NovelWebPage
        })
        JsBridgeManager.registerModule(pageControl, view)
        JsBridgeManager.delegateJavaScriptInterface(view, lifecycle)
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                // Bridge messages arrive as URL loads; when the bridge claims one, returning true
                // stops the WebView from navigating to it.
                if (JsBridgeManager.delegateMessage(view, url.toString(), lifecycle)) {
                    return true
                }
                // Any other host, such as an ordinary https page, returns false and the WebView
                // loads it itself; only the novel_business host is opened through SdkController,
                // with an empty Bundle.
                if (url.host != "novel_business") {
                    return false
                }
                SdkController.openUri(view.context, url, Bundle(), null)
                return true
            }
        }
    }

    /** Starts the requests the page will make; the page's matching fetch is answered from them. */
    fun preload(items: Array<PreLoadItem?>?) {
        // Turns preloading on before anything is queued; a null array only enables it, and null
        // entries are handed to the preloader as they are.
        PreLoader.enable()
        items?.forEach { preLoader.preload(it) }
    }

    fun destroy() {
        jsHandler.unregister(this)
        JsBridgeManager.unregisterModule(pageControl, view)
        preLoader.destroy()
    }

    /**
     * Keyed by the WebView's identity hash, so two pages on different views get different keys.
     */
    override fun getKey() = "NovelWebPage@${System.identityHashCode(view)}"

    override fun onEvent(action: String, param: String) {
        // JSONObject.quote escapes and wraps both strings, so an action such as a"b goes in as
        // "a\"b" and cannot break the script; the && makes the call a no-op when the page has not
        // defined __novelBridgeEvent.
        view.evaluateJavascript(
            "window.__novelBridgeEvent && window.__novelBridgeEvent(${JSONObject.quote(action)},${JSONObject.quote(param)})",
            null
        )
    }

    override fun getWebView(): WebView? = view

    override fun fetchResult(item: PreLoadItem, onInject: (NetworkResponse?) -> Unit): Boolean {
        // Returns whatever getCached reports, and passes the cached response on to onInject.
        return preLoader.getCached(item) { onInject(it) }
    }
}
