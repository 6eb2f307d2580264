/*
 * Builds a FrameLayout holding a WebView, with a centred ProgressBar above it, and applies two
 * boolean intent extras that hide the action bar and make the window full screen. It then wraps
 * the WebView in a NovelWebPage, starts the preloads parsed from the preload extra and loads the
 * url extra. The page drives the ProgressBar through showLoading and hideLoading, and onDestroy
 * destroys the page before the activity goes away.
 */
package com.bytedance.novel.channel

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.webkit.WebView
import com.bytedance.sdk.bridge.WebContainer
import unnamed.LoadingView
import unnamed.PreLoader

/**
 * A web page opened by a novel_webview link: the page at the url extra, with its JS bridge, and the requests of its
 * preload_info started ahead. It shows a loading indicator over the page while the page asks for one.
 */
class NovelWebActivity : AppCompatActivity(), WebContainer, LoadingView {
    var page: NovelWebPage? = null
        private set
    private var loading: ProgressBar? = null

    /** Whether the page asked for the loading indicator (showLoading) and has not hidden it. */
    val isLoading: Boolean
        get() = loading?.visibility == View.VISIBLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags default to false, so a launch without them keeps the action bar and the
        // status bar.
        if (intent.getBooleanExtra(ExtraKeys.getFirstFlagKey(), false)) {
            supportActionBar?.hide()
        }
        if (intent.getBooleanExtra(ExtraKeys.getSecondFlagKey(), false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        val webView = WebView(this)
        val frame = FrameLayout(this)
        frame.addView(webView)
        // Added after the WebView so that it draws on top of it, and starts GONE until showLoading
        // is called.
        loading = ProgressBar(this).apply { visibility = View.GONE }
        frame.addView(loading, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        setContentView(frame)
        page = NovelWebPage(this, lifecycle, webView, this).apply {
            preload(PreLoader.parseItems(intent.getStringExtra(ExtraKeys.getPreloadInfoKey())))
        }
        // A missing url extra loads an empty string instead of passing null to loadUrl.
        webView.loadUrl(intent.getStringExtra(ExtraKeys.getUrlKey()) ?: "")
    }

    /**
     * Both loading calls only switch visibility; the cancelable flag does not change what they do.
     */
    override fun showLoading(cancelable: Boolean) {
        loading?.visibility = View.VISIBLE
    }

    override fun hideLoading(cancelable: Boolean) {
        loading?.visibility = View.GONE
    }

    override fun onDestroy() {
        page?.destroy()
        super.onDestroy()
    }

    /**
     * Names of the intent extras read in onCreate; a launching intent has to use the same keys.
     */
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
