/*
 * Shows a bottom banner ad in the reader as a custom docker view. It gets ads through a lazily
 * created ad manager and switches between an ad container and a tip text. Requests start on window
 * attach, on chapter changes and when a main-looper countdown expires. Each request builds a
 * BannerAdRequest, whose callbacks either fill the container and restart the countdown or fall
 * back to the tip. The callbacks and the lifecycle hooks share lastRequestTime (throttling),
 * pendingShow (tip showing, so retry on the next chapter update) and needRefresh (retry after a
 * failure). Request, show, click and feedback events go to two event reporters.
 */
package com.bytedance.novel.pangolin.commercialize.base.banner

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.view.docker.NovelReaderCustomView
import com.belnevio.reader.lib.pager.FramePager
import java.lang.ref.WeakReference
import org.json.JSONObject
import unnamed.ThemeIndexHolder
import unnamed.ReaderClientWrapper
import unnamed.ReaderAdHelper
import unnamed.EventReporter
import unnamed.SdkLogger
import unnamed.SdkRuntime
import unnamed.AdActionHandler
import unnamed.BaseAdManager
import unnamed.R

/**
 * Implements Handler.Callback so that the countdown message posted to its own handler comes back
 * to handleMessage on the main thread.
 */
class BannerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NovelReaderCustomView(context, attrs, defStyleAttr), Handler.Callback {
    companion object {
        private const val TAG = "NovelSdk.ad.BannerAdView"
        /**
         * The only message code used, for the refresh countdown; countDown removes any queued copy
         * before posting, so at most one countdown is pending.
         */
        private const val MSG_COUNT_DOWN = 1001
    }

    /**
     * Callback for a single ad request; requestAd creates a new instance per request and stores it
     * in curReq, and constructing it already sends a request event.
     */
    inner class BannerAdRequest : AdActionHandler() {
        init {
            EventReporter.reportEvent("novel_sdk_banner_ad_req", JSONObject().put("msg", "req"))
        }

        /**
         * onAdStart sends the click_novel_ad event and onAdStop sends the show_novel_ad event.
         */
        override fun onAdStart() {
            reportClick()
        }

        override fun onAdStop() {
            reportShow()
        }

        /**
         * On success, clears the throttle so the next requestAd goes through and replaces any
         * earlier ad with the new view at full width. It also hides the tip and schedules the next
         * refresh, and clearing pendingShow stops updateChapter from requesting again.
         */
        override fun onAdLayout(adView: View, width: Float, height: Float) {
            lastRequestTime = 0L
            val frameLayout = findViewById<View>(R.id.novel_banner_ad_container) as FrameLayout
            frameLayout.removeAllViews()
            frameLayout.addView(adView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            frameLayout.visibility = VISIBLE
            val tipTextView = findViewById<View>(R.id.novel_banner_ad_tip) as TextView
            tipTextView.visibility = GONE
            countDown()
            pendingShow = false
            EventReporter.reportCode("novel_sdk_banner_ad_req_result", 0, JSONObject().put("msg", "success"))
        }

        /**
         * Resets the throttle and shows the tip; showTip sets pendingShow, so a later chapter
         * update retries.
         */
        override fun onAdError(errorCode: Int, errorMsg: String) {
            lastRequestTime = 0L
            showTip()
            EventReporter.reportCode("novel_sdk_banner_ad_req_result", errorCode, JSONObject().put("msg", errorMsg))
        }

        /**
         * Unlike onAdError, leaves lastRequestTime set, so a retry within 5 s of this request is
         * still dropped by requestAd; needRefresh makes the next updateChapter request even when
         * the view is disabled.
         */
        override fun onAdFailure(code: Int, message: String) {
            showTip()
            needRefresh = true
            reportFeedback(code, message)
        }
    }

    /**
     * Bound to the main looper, so countdown callbacks run on the UI thread where the views are
     * changed.
     */
    private var handler = Handler(Looper.getMainLooper(), this)
    /**
     * Cleared by onReset and recomputed from the ad manager's free-ad state on each chapter
     * change; isCustomViewEnabled returns it.
     */
    private var enabled = true
    private var lastRequestTime = 0L
    private var pendingShow = false
    /**
     * Computed once, on first use: 15% of the screen width, so a 1080 px wide screen gives 162 px.
     */
    private val adHeight by lazy { computeAdHeight() }
    private var needRefresh = false
    /**
     * Held weakly; getAdManager creates a new manager whenever this is null or its referent has
     * been collected.
     */
    private var adRef: WeakReference<BaseAdManager>? = null
    /**
     * Latest request callback, replaced on every request that passes the throttle.
     */
    var curReq: BannerAdRequest? = null

    init {
        // Inflates the layout into this view and paints both children with the reader background;
        // the tip text colour depends on whether the theme index is 5.
        val view = View.inflate(context, R.layout.novel_bottom_banner_ad, this)
        val container = view.findViewById<FrameLayout>(R.id.novel_banner_ad_container)
        val tipText = view.findViewById<TextView>(R.id.novel_banner_ad_tip)
        container.setBackgroundColor(getCurrentReaderBgColor())
        tipText.setBackgroundColor(getCurrentReaderBgColor())
        if (ThemeIndexHolder.currentTheme == 5) {
            tipText.setTextColor(Color.parseColor("#34ffffff")) //20%遮罩
        } else {
            tipText.setTextColor(Color.parseColor("#34000000"))
        }
    }

    override fun isCustomViewEnabled(): Boolean {
        return enabled
    }

    /**
     * Hides and disables the banner, then makes the pager re-apply its page turn mode.
     */
    override fun onReset() {
        super.onReset()
        visibility = View.GONE
        enabled = false
        refreshReaderPage()
    }

    private fun refreshReaderPage() {
        // Returns quietly when no reader client is attached.
        val readerViewNullable: NovelReaderView? = (readerClient?.get() ?: return).readerView
        val reader: FramePager = readerViewNullable!!.framePager
        // Assigning the current mode back to itself runs the FramePager setter again with the same
        // value.
        reader.pageTurnMode = reader.pageTurnMode
    }

    override fun getMeasureHeight(): Int {
        return adHeight
    }

    /**
     * Checks run in order: a refresh pending after a failure wins and is cleared; otherwise a
     * disabled view only shows the tip; otherwise a request is sent only while the tip is up.
     */
    override fun updateChapter(chapter: String) {
        super.updateChapter(chapter)
        if (needRefresh) {
            requestAd()
            needRefresh = false
            return
        }
        if (!isCustomViewEnabled()) {
            showTip()
            return
        }
        if (pendingShow) {
            requestAd()
        }
    }

    /**
     * Re-reads the free-ad state on every chapter. If the banner was hidden, for example by
     * onReset, and ads are allowed again, it shows itself, requests an ad and refreshes both the
     * pager and the reader client.
     */
    override fun onChapterChanged(chapter: String) {
        super.onChapterChanged(chapter)
        val client = readerClient?.get() ?: return
        enabled = !getAdManager(client).isFreeAdActive()
        if (visibility == View.GONE && isCustomViewEnabled()) {
            visibility = View.VISIBLE
            requestAd()
            refreshReaderPage()
            client.refreshReader()
        }
    }

    /**
     * Repeats the init styling with the reader's current background colour.
     */
    override fun onBackgroundColorChanged(bgColor: Int) {
        super.onBackgroundColorChanged(bgColor)
        val container = findViewById<FrameLayout>(R.id.novel_banner_ad_container)
        val tipText = findViewById<TextView>(R.id.novel_banner_ad_tip)
        container.setBackgroundColor(getCurrentReaderBgColor())
        tipText.setBackgroundColor(getCurrentReaderBgColor())
        if (ThemeIndexHolder.currentTheme == 5) {
            tipText.setTextColor(Color.parseColor("#34ffffff")) //20%遮罩
        } else {
            tipText.setTextColor(Color.parseColor("#34000000"))
        }
    }

    private fun computeAdHeight(): Int {
        return (ReaderAdHelper.getScreenWidth(context) * 0.15f).toInt()
    }

    /**
     * Returns early when there is no client, when the view is disabled (showing the tip), or when
     * a request started less than 5 s ago. For example, a call at elapsedRealtime 12000 after a
     * request at 9000 is dropped, since 3000 < 5000.
     */
    private fun requestAd() {
        val readerClient = readerClient?.get()
        if (readerClient != null) {
            val adManager = getAdManager(readerClient)
            if (!isCustomViewEnabled()) {
                showTip()
                return
            }
            // Requests are throttled to one per 5 seconds. elapsedRealtime is monotonic, so
            // wall-clock changes do not affect this. A lastRequestTime of 0 means no request is
            // running (elapsedRealtime itself may be under 5 s just after boot).
            if (lastRequestTime != 0L && SystemClock.elapsedRealtime() - lastRequestTime < 5000) {
                SdkLogger.logInfo(TAG, "now is requesting banner ad,no need request again")
                return
            }
            lastRequestTime = SystemClock.elapsedRealtime()
            curReq = BannerAdRequest()
            adManager.handleAdRequest(curReq!!)
        } else {
            SdkLogger.logDebug(TAG, "requestAd but reader client is null!!")
        }
    }

    /**
     * Empties the container, cancels the refresh countdown and sets pendingShow, so the next
     * updateChapter asks for an ad again.
     */
    private fun showTip() {
        val container = findViewById<View>(R.id.novel_banner_ad_container) as FrameLayout
        val tipText = findViewById<View>(R.id.novel_banner_ad_tip) as TextView
        tipText.visibility = VISIBLE
        container.removeAllViews()
        handler.removeMessages(MSG_COUNT_DOWN)
        pendingShow = true
    }

    /**
     * Requests on attach when enabled; the throttle in requestAd drops the call if a recent
     * request is still outstanding.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isCustomViewEnabled()) {
            requestAd()
        }
    }

    /**
     * Drops a pending countdown so no refresh fires after detach; the next attach requests afresh.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeMessages(MSG_COUNT_DOWN)
    }

    /**
     * Schedules the next refresh after the configured gap; for example, a holdOnTime of 30 posts
     * the message 30000 ms later. Nothing is scheduled without a reader client.
     */
    private fun countDown() {
        SdkLogger.logInfo(TAG, "countDown ad")
        handler.removeMessages(MSG_COUNT_DOWN)
        val readerClient = readerClient?.get() ?: return
        getAdManager(readerClient)
        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, (getBannerAdGapTime() * 1000).toLong())
    }

    /**
     * Gap in seconds, taken from the novel's bannerAd.holdOnTime, or 60 when any link in that
     * chain is null.
     */
    private fun getBannerAdGapTime(): Int {
        val readerInfo = readerClient
        readerInfo?.get()?.novelInfo?.adConfig?.let { config ->
            val bannerAd = config.bannerAd
            bannerAd?.holdOnTime?.let { return it }
        }
        return 60
    }

    /**
     * An expired countdown requests a fresh ad; any other message code returns false and is left
     * unhandled.
     */
    override fun handleMessage(msg: Message): Boolean {
        return when (msg.what) {
            MSG_COUNT_DOWN -> {
                SdkLogger.logInfo(TAG, "countDown finish update banner ad")
                requestAd()
                true
            }
            else -> false
        }
    }

    /**
     * The returned reference is strong, so the manager stays alive while the caller uses it.
     */
    private fun getAdManager(readerClient: ReaderClientWrapper): BaseAdManager {
        if (adRef == null || adRef!!.get() == null) {
            adRef = WeakReference(BaseAdManager.create(readerClient))
        }
        return adRef!!.get()!!
    }
    /**
     * Here the fixed ad fields are added only when novelInfo is present, whereas reportClick and
     * reportFeedback always add them.
     */
    private fun reportShow() {
        val reportParams = JSONObject()
        readerClient?.get()?.novelInfo?.let { info ->
            reportParams.put("category_name", "novel_channel")
            reportParams.put("ad_position", "reader_bottom_banner")
            reportParams.put("ad_type", "show")
            reportParams.put("content_type", "image")
            reportParams.put("is_novel", "1")
            reportParams.put("is_novel_reader", "1")
            reportParams.put("novel_id", info.bookId)
            reportParams.put("book_id", info.bookId)
        }
        // group_id is added only when the client reports a current group id.
        readerClient?.get()?.getCurrentGroupId()?.let {
            reportParams.put("group_id", it)
        }
        SdkRuntime.getInstance().getEventReporter().onMessage("show_novel_ad", reportParams)
    }
    private fun reportClick() {
        val reportParams = JSONObject()
        readerClient?.get()?.novelInfo?.let {
            reportParams.put("novel_id", it.bookId)
            reportParams.put("book_id", it.bookId)
        }
        readerClient?.get()?.getCurrentGroupId()?.let {
            reportParams.put("group_id", it)
        }
        reportParams.put("category_name", "novel_channel")
        reportParams.put("ad_position", "reader_bottom_banner")
        reportParams.put("ad_type", "show")
        reportParams.put("content_type", "image")
        reportParams.put("is_novel", "1")
        reportParams.put("is_novel_reader", "1")
        reportParams.put("clicked_content", "other")
        SdkRuntime.getInstance().getEventReporter().onMessage("click_novel_ad", reportParams)
    }
    /**
     * Sent from onAdFailure, with the failure message placed in clicked_content.
     */
    private fun reportFeedback(code: Int, message: String) {
        val reportParams = JSONObject()
        readerClient?.get()?.novelInfo?.let {
            reportParams.put("novel_id", it.bookId)
            reportParams.put("book_id", it.bookId)
        }
        readerClient?.get()?.getCurrentGroupId()?.let {
            reportParams.put("group_id", it)
        }
        reportParams.put("category_name", "novel_channel")
        reportParams.put("ad_position", "reader_bottom_banner")
        reportParams.put("ad_type", "show")
        reportParams.put("content_type", "image")
        reportParams.put("is_novel", "1")
        reportParams.put("is_novel_reader", "1")
        reportParams.put("clicked_content", message)
        SdkRuntime.getInstance().getEventReporter().onMessage("feedback_page_click", reportParams)
    }
}
