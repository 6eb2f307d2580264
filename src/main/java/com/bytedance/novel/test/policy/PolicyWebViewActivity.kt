/*
 * Shows the page named by the "url" intent extra in a single WebView. Before loading, it makes the
 * view focusable, turns off file access and saved passwords, turns on DOM storage and JavaScript,
 * and removes three named JavaScript interfaces.
 */
package com.bytedance.novel.test.policy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.quickapp.zuikan.R

/**
 * 通用webview
 */
class PolicyWebViewActivity : Activity() {
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remote debugging of the page is allowed only in debuggable builds.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        setContentView(R.layout.policy_web_page)
        val wv = findViewById<WebView>(R.id.policy_webview)

        //取得焦点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // The integer focusable property exists only from API 26, hence the version check.
            // Touch-mode focus is set on every version.
            wv.focusable = View.FOCUSABLE
        wv.isFocusableInTouchMode = true


        //设置参数
        wv.settings.run {
            savePassword = false
            allowFileAccess = false
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false

            domStorageEnabled = true
            loadsImagesAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            // A fixed 100 percent zoom keeps page text at its own size whatever the system font
            // scale.
            textZoom = 100

            javaScriptEnabled = true
        } //移除三个js接口
        clearJsBridges()

        // A missing extra becomes an empty string rather than null before it is logged and loaded.
        val url = intent.getStringExtra("url") ?: ""
        Log.e("NovelSDK", url)
        wv.loadUrl(url)
    }

    private fun clearJsBridges() {
        // Any throwable is swallowed, so a failure here never stops the page from loading.
        try {
            findViewById<WebView>(R.id.policy_webview).removeJavascriptInterface(
                    "searchBoxJavaBridge_"
            )
            findViewById<WebView>(R.id.policy_webview).removeJavascriptInterface(
                    "accessibility"
            )
            findViewById<WebView>(R.id.policy_webview).removeJavascriptInterface(
                    "accessibilityTraversal"
            )
        } catch (e: Throwable) {
        }
    }

    companion object {
    }
}
