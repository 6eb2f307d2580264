package com.bytedance.novel.channel

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.webkit.WebView
import com.bytedance.sdk.bridge.WebContainer
import unnamed.PreLoader

/**
 * A web page opened by a novel_webview link: the page at the url extra, with its JS bridge, and the requests of its
 * preload_info started ahead.
 */
class NovelWebActivity : AppCompatActivity(), WebContainer {
    private var page: NovelWebPage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(ExtraKeys.getFirstFlagKey(), false)) {
            supportActionBar?.hide()
        }
        if (intent.getBooleanExtra(ExtraKeys.getSecondFlagKey(), false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        val webView = WebView(this)
        setContentView(webView)
        page = NovelWebPage(this, lifecycle, webView, this).apply {
            preload(PreLoader.parseItems(intent.getStringExtra(ExtraKeys.getPreloadInfoKey())))
        }
        webView.loadUrl(intent.getStringExtra(ExtraKeys.getUrlKey()) ?: "")
    }

    override fun onDestroy() {
        page?.destroy()
        super.onDestroy()
    }

    object ExtraKeys {
        @JvmStatic
        fun getUrlKey() = "url"

        @JvmStatic
        fun getPreloadInfoKey() = "preload_info"

        @JvmStatic
        fun getFirstFlagKey() = "hide_bar"

        @JvmStatic
        fun getSecondFlagKey() = "hide_status_bar"
    }
}
