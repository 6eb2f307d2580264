/*
 * Each time the view is created, builds the tab's WebView, preferring the business service's
 * WebView and falling back to a plain one. It then wraps the view in a NovelWebPage that starts
 * the preloads and loads the channel page from the HTTP engine's host. onDestroyView destroys the
 * page before the WebView, so the bridge module is unregistered while its view still exists.
 */
package com.bytedance.novel.channel

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.bytedance.novel.data.net.HttpClient
import com.bytedance.sdk.bridge.WebContainer
import unnamed.HostApplication
import unnamed.NovelBusinessService
import unnamed.PreLoadItemFactory
import unnamed.ServiceRegistry

/**
 * The novel channel tab: the channel web page from the content host, with its JS bridge, and the book-mall requests
 * it makes started ahead.
 */
class NovelSupportFragment : Fragment(), WebContainer {
    /**
     * Read-only to others; null before onCreateView and again after onDestroyView.
     */
    var webView: WebView? = null
        private set
    private var page: NovelWebPage? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val web = ServiceRegistry.getService<NovelBusinessService>("BUSINESS")?.createWebView(context, null)
            ?: WebView(context)
        page = NovelWebPage(requireActivity(), lifecycle, web, this).apply {
            preload(PreLoadItemFactory.getPreLoadItems())
        }
        // trimEnd removes trailing slashes from the base, so joining it with CHANNEL_PATH, which
        // begins with one, leaves a single slash: a base ending in "/" gives "/feoffline/..." and
        // not "//feoffline/...".
        val host = HostApplication.findInstance()?.httpEngine?.getHost() ?: ""
        web.loadUrl(HttpClient.baseUrl(host).trimEnd('/') + CHANNEL_PATH)
        webView = web
        return web
    }

    override fun onDestroyView() {
        page?.destroy()
        page = null
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        const val CHANNEL_PATH = "/feoffline/novel_channel/page/channel.html"
    }
}
