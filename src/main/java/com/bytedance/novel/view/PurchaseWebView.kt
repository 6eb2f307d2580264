/*
 * Shows a chapter's purchase page and bridges it to the reader. setup must run first. It stores
 * the wrapper and builds the NovelWebPage, then creates a ReaderJSBridge that it puts on the
 * wrapper and registers for this WebView. loadPage clears isReady before loading. The first
 * progress of 100 after that sets isReady and hands the bound page data to the bound layout,
 * clearing both. A page bound after that point waits until a later load reaches 100.
 */
package com.bytedance.novel.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.RectF
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.belnevio.reader.lib.model.PageData
import com.belnevio.reader.lib.widget.PageViewLayout
import com.bytedance.novel.channel.NovelWebPage
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.service.impl.js.ReaderJSBridge
import com.bytedance.sdk.bridge.WebContainer
import unnamed.JsBridgeManager
import unnamed.ReaderClient
import unnamed.ReaderClientWrapper

/**
 * The purchase page of a locked chapter, shown over the reader's page. Its bridge answers the page's calls with
 * NovelCommonJsHandler, PageControlModule and the reader's ReaderJSBridge. Until the page has loaded ([isReady]) the
 * reader page it covers waits; it is shown again once the page is ready.
 */
class PurchaseWebView(context: Context) : WebView(context), WebContainer {
    private var client: ReaderClientWrapper? = null
    private var page: NovelWebPage? = null
    /**
     * Held only until the page is ready, then cleared.
     */
    private var boundLayout: PageViewLayout? = null
    private var boundData: PageData? = null
    /**
     * setup copies the caller's rectangle into this one, so later changes to the caller's RectF do
     * not reach it.
     */
    val rect = RectF()
    /**
     * Reading this before setChapterInfo throws.
     */
    lateinit var detailInfo: NovelChapterDetailInfo
        private set
    var isReady = false
        private set

    fun setup(readerClient: ReaderClient, rectF: RectF) {
        // A client that is not a ReaderClientWrapper makes this cast throw.
        val wrapper = readerClient as ReaderClientWrapper
        client = wrapper
        rect.set(rectF)
        page = NovelWebPage(activityOf(context), wrapper.lifecycleOwner.lifecycle, this, this)
        val bridge = ReaderJSBridge(wrapper)
        wrapper.jsBridge = bridge
        JsBridgeManager.registerModule(bridge, this)
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress can report 100 more than once. The isReady check makes only the first
                // one after a load deliver the bound page.
                if (newProgress == 100 && !isReady) {
                    isReady = true
                    val layout = boundLayout
                    val data = boundData
                    // The pair is cleared before delivery, so it is handed over once at most.
                    boundLayout = null
                    boundData = null
                    if (layout != null && data != null) {
                        layout.setPageData(data)
                    }
                }
            }
        }
    }

    fun setChapterInfo(info: NovelChapterDetailInfo) {
        detailInfo = info
    }

    fun loadPage(url: String) {
        // Cleared so the next progress of 100 counts as this page's load.
        isReady = false
        loadUrl(url)
    }

    /** The reader page under this purchase page, shown once the page is ready. */
    fun bindPage(layout: PageViewLayout, data: PageData) {
        boundLayout = layout
        boundData = data
    }

    fun onShow() {
        // The NovelWebPage is told whether the page is showing.
        page?.isVisible = true
    }

    fun onHide() {
        page?.isVisible = false
    }

    private fun activityOf(context: Context): Activity {
        var c = context
        // Walks the ContextWrapper chain down to an Activity. A context with none throws at the
        // final cast.
        while (c !is Activity && c is ContextWrapper) {
            c = c.baseContext
        }
        return c as Activity
    }
}
