package com.bytedance.novel.channel

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import unnamed.HostApplication
import unnamed.NovelBusinessService
import unnamed.SdkController
import unnamed.ServiceRegistry

/**
 * The novel channel tab: the channel web page from the content host. The page's novel_business links go to
 * SdkController.openUri.
 */
class NovelSupportFragment : Fragment() {
    var webView: WebView? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val web = ServiceRegistry.getService<NovelBusinessService>("BUSINESS")?.createWebView(context, null)
            ?: WebView(context)
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (request.url.host != "novel_business") {
                    return false
                }
                SdkController.openUri(view.context, request.url, Bundle(), null)
                return true
            }
        }
        val host = HostApplication.findInstance()?.resourceProvider?.getHost() ?: ""
        web.loadUrl("http://$host$CHANNEL_PATH")
        webView = web
        return web
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        const val CHANNEL_PATH = "/feoffline/novel_channel/page/channel.html"
    }
}
