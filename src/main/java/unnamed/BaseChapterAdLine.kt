/*
 * Shows a full-page ad line inside a chapter of the reader, with one of two tips under the ad: a
 * countdown that blocks page turning, or an offer to watch a reward video. render calls bindAd,
 * which places the ad in a lazily inflated layout and picks the tip, and then attaches the view to
 * the host FrameLayout. onVisible starts a one-second chain of message 101 on a main-looper
 * handler; handleCountdownTick counts it down and, at zero, unblocks the page and calls
 * loadChapter. Tapping the tip leads to onExcitingVideoCompleted, which grants free time through
 * addFreeTime and refreshes the reader. Subclasses supply ad availability, the reward dialog,
 * free-time storage and chapter loading; the report methods build JSON events for ReportManager.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.novel.ad.NovelExcitingAd
import com.bytedance.novel.ad.NovelPageAd
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.storage.NovelInfoStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.belnevio.reader.lib.model.AbsLine
import org.json.JSONObject

/**
 * 调用逻辑
 * 1. render(getView()) 调用bindAd()
 * 2. 展示计时器倒数 or 底部提示文案 or 不展示
 * 3. onClick 触发展示激励视频
 * 4. 视频回调完成，看完视频时增加免广告时长并刷新阅读器
 * 5. onVisible 倒计时，或者更新
 *
 */
abstract class BaseChapterAdLine(
        /**
         * 客户端sdk wrapper
         */
        val client: ReaderClientWrapper,
        /**
         * 当前章节item
         */
        val chapterDetail: NovelChapterDetailInfo,
        /**
         * 当前章节序号
         */
        val chapterOrder: Int,
        /**
         * 广告数据
         */
        protected var adOptions: NovelAdData?,
        private val pageAd: NovelPageAd,
        val excitingAd: NovelExcitingAd?
) : AbsLine(), Handler.Callback, View.OnClickListener,
        AdActionListener, AdFrame {

    /**
     * 激励视频是否可用
     */
    var rewardVerified = false
    /**
     * Only resetState writes these fields in this class, and it restores them to 0 and "def".
     */
    var rewardErrorCode = 0
    var rewardErrorMsg = "def"

    /**
     * Resolved on first use. When the client returns null, every report method still builds its
     * JSON but sends nothing, because each call goes through reportMgr?.
     */
    val reportMgr: ReportManager? by lazy { client.getManager(ReportManager::class.java) }
    /**
     * The handler is bound to the main looper with this object as its Callback, so countdown ticks
     * reach handleMessage on the UI thread, where the tip views can be changed.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper(), this) }
    /**
     * Added to the client's event bus in onInVisible and removed in onVisible and in attachView,
     * so it is registered only while the line is off screen.
     */
    val themeReceiver: WeakBannerObserver<BaseChapterAdLine> by lazy { WeakBannerObserver(this, client) }
    /**
     * Assigned once by getView; every method that reads the layout goes through getView, so the
     * view is inflated before use.
     */
    lateinit var adView: View
    /**
     * 广告是否阻塞当前page
     */
    private var blocked = false
    /**
     * Holds the result of attachToContainer. Once it is true, later bindAd calls skip the binding
     * but still refresh blocked and nativeAdShown.
     */
    private var adBound = false
    /**
     * bindAd seeds this from isNativeAdAvailable, and the countdown sets it true at zero, which
     * stops onVisible from starting another tick chain.
     */
    private var nativeAdShown = false

    abstract fun isNativeAdAvailable() :Boolean

    abstract fun showRewardDialog()

    /**
     * Restores the reward fields to their initial values: not verified, error code 0 and message
     * "def".
     */
    fun resetState() {
        rewardVerified = false
        rewardErrorCode = 0
        rewardErrorMsg = "def"
    }

    /**
     * The layout is inflated with no parent, so it has no layout params until attachView gives it
     * FrameLayout params.
     */
    override fun getView(): View {
        if (!this::adView.isInitialized) {
            adView = View.inflate(client.context, R.layout.novel_new_ad_layout, null)
        }
        return adView
    }

    override fun isBlocked(): Boolean {
        return blocked
    }

    /**
     * 渲染 获取view到父布局
     */
    override fun render(args: ReaderViewHost) {
        // bindAd runs before attachView, so the ad and tip are filled in before the view joins the
        // page. After a successful bind, repeat renders only re-attach the view.
        bindAd()
        attachView(args.getParent(), getView())
    }

    /**
     * 挂载自定义view
     */
    fun attachView(parent : FrameLayout?, child : View?) {
        // A null child or parent does nothing. A child already under this parent is left alone, so
        // addView is never called twice for the same pair.
        if (child != null) {
            if (parent == null) return
            if (child.parent === parent) {
                return
            }
            // Android's addView throws if the child still has another parent, so the view is
            // detached from any earlier page first.
            PageLineUtils.removeFromParent(child)
            val layoutParams: FrameLayout.LayoutParams
            // Existing FrameLayout params are reused. Otherwise the view gets full width and the
            // viewport height, for example 1920 px for a 1920 px viewport, centred vertically.
            if (child.layoutParams is FrameLayout.LayoutParams) {
                layoutParams = child.layoutParams as FrameLayout.LayoutParams
            } else {
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        measuredHeight.toInt()
                )
                layoutParams.gravity = Gravity.CENTER_VERTICAL
            }

            parent.addView(child, layoutParams)
            client.getEventBus().removeListener(themeReceiver)
        }
    }

    override fun getMeasuredHeight(): Float {
        // Viewport height is used as the line height, which attachView uses for new layout params.
        return client.viewport.getViewport().height().toFloat()
    }

    override fun onClick(v: View) {
        val id = v.id
        // Only the tip is handled, and bindAd registers this listener only on the tip.
        if (id == R.id.novel_page_ad_tip) {
            Log.w(TAG, "click exciting video enter")
            // Taps are ignored whenever a forced time is configured, whether or not the countdown
            // is still running.
            if (pageAd.getForceTime() > 0) {
                Log.w(TAG, "ignore click block tip")
                return
            }
            // When SdkController reports ready, the reward is granted at once as a successful
            // completion with code 0; otherwise the subclass shows its dialog.
            if (SdkController.isReady()) {
                onExcitingVideoCompleted(true, 0, "success")
            } else {
                showRewardDialog()
            }
        }
    }

    override fun onVisible() {
        super.onVisible()
        if (pageAd.getForceTime() > 0 && !nativeAdShown) {
            // Each visible pass starts a one-second tick chain. bindAd already displayed the full
            // forceTime, so the first tick carries forceTime - 1 (forceTime 5 shows 5, then 4
            // after one second). Once nativeAdShown is set, the chain is never restarted. A chain
            // left from an earlier pass is dropped first, or the chains would pile up and tick faster.
            handler.removeMessages(101)
            handler.sendMessageDelayed(handler.obtainMessage(101, pageAd.getForceTime() - 1), 1000L)
        }
        // The theme receiver is dropped while the line is on screen and re-added in onInVisible.
        client.getEventBus().removeListener(themeReceiver)
    }

    override fun onInVisible() {
        super.onInVisible()
        client.getEventBus().addListener(themeReceiver)
    }

    override fun onAction() {
        Log.w(TAG, "${chapterDetail.getTitle()} updateTheme")
        // showBottomTip reads the current theme on every call, so redrawing the tip applies the
        // new colours.
        showBottomTip(adOptions)
    }

    /**
     * Returning true marks every message as consumed. Only what 101 does any work.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // obj is the boxed remaining seconds that obtainMessage stored, so each 101 message
            // must carry an Int.
            101 -> handleCountdownTick(msg.obj as Int)
        }
        return true
    }

    /**
     * 处理native广告或者激励视频倒计时tick
     */
    private fun handleCountdownTick(leftSeconds: Int) {
        // The next tick is queued before the current value is shown. With forceTime 3, bindAd
        // shows 3, and the ticks show 2 and 1, then reach the zero branch one second after showing
        // 1.
        if (leftSeconds > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(101, leftSeconds - 1), 1000L)
            handleCountdown(adOptions, leftSeconds)
        } else {
            // At zero the page is unblocked and the chapter is loaded. Any queued 101 is removed
            // so a second chain cannot tick on. The tip then switches to the completed text.
            blocked = false
            nativeAdShown = true
            // on countdown over
            loadChapter(chapterDetail.getItemId(), chapterOrder)
            handler.removeMessages(101)
            handleCountdown(adOptions, 0)
        }
    }

    /**
     * 绑定广告view，并设置倒计时或底部提示
     */
    override fun bindAd() {
        Log.i(TAG, "bindAd $adBound")
        // These flags are computed before the adBound check, so every render refreshes them. For
        // example, forceTime 5 with a native ad available gives blocked false.
        nativeAdShown = isNativeAdAvailable()
        blocked = pageAd.getForceTime() > 0 && !nativeAdShown

        if (adBound) {
            return
        }
        // With no ad data or no ad view, the layout stays empty and adBound stays false, so the
        // next render tries again.
        if (adOptions == null || adOptions?.hasAdView() != true) {
            Log.i(TAG, "bindAd native Ad have no view")
            return
        }
        // bind广告到view
        val container = getView().findViewById<FrameLayout>(R.id.novel_page_ad)
        adOptions?.let { data ->
            var lp = container.layoutParams as RelativeLayout.LayoutParams
            val btnLayout = getView().findViewById<LinearLayout>(R.id.novel_page_ad_btn_container)
            var btnlp = btnLayout.layoutParams as RelativeLayout.LayoutParams
            // For a ready ad, the button row is pinned to the bottom. With a reader custom view
            // outside full screen, a 200 px view moves the ad up 100 px and lifts the buttons 100
            // px.
            if (data.isAdReady()) {
                btnlp.topMargin = 0;
                btnlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                val readerView = client.readerView
                readerView?.let {
                    val customView = it.getReaderCustomView()
                    customView?.let { view ->
                        val config = client.config
                        if (!config.isFullScreen()) {
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
                            lp.topMargin = -(view.getMeasureHeight() / 2)
                            btnlp.bottomMargin = view.getMeasureHeight() / 2
                        } else {
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
                    } ?: lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                } ?: lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            } else {
                // For an ad that is not ready, the ad is centred and the buttons sit 16 dp above
                // the bottom.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                btnlp.bottomMargin = ReaderAdHelper.dpToPx(client.context, 16f).toInt()
                btnlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }

            // The params are set back so the changed rules and margins take effect on the next
            // layout.
            btnLayout.layoutParams = btnlp
            container.layoutParams = lp

            // A false result leaves adBound unset, so a later render binds again.
            adBound = data.attachToContainer(container)
            getView().findViewById<TextView>(R.id.novel_page_ad_tip).setOnClickListener(this)
            // In forced mode, a blocked page shows the full forceTime and an unblocked page shows
            // the completed text at once. Otherwise the video offer is shown.
            if (pageAd.getForceTime() > 0) {
                // 强制模式
                if (blocked) {
                    handleCountdown(data, pageAd.getForceTime())
                } else {
                    handleCountdown(data, 0)
                }
            } else {
                // 非强制模式
                showBottomTip(data)
            }
        }
    }

    /**
     * 阻塞倒计时场景
     */
    fun handleCountdown(ad: NovelAdData?, leftSeconds: Int) {
        // The arrow is hidden in both branches; only showBottomTip shows it.
        val textView = getView().findViewById<TextView>(R.id.novel_page_ad_tip)
        val arrow = getView().findViewById<ImageView>(R.id.novel_page_ad_arrow)
        val textColor = ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 2)

        textView.visibility = View.VISIBLE
        arrow.visibility = View.GONE

        if (leftSeconds > 0) {
            // A null or empty template from pageAd falls back to the built-in one. The template
            // must take one integer, so with 4 seconds "%d..." becomes "4...".
            var countDownTxt = pageAd.getCountDownTxt()?:"%d秒后，继续阅读下一章"
            if(TextUtils.isEmpty(countDownTxt)) {
                countDownTxt = "%d秒后，继续阅读下一章"
            }
            try {
                val fmt = String.format(countDownTxt, leftSeconds)
                textView.text = fmt
            } catch (e: Exception) {
                NovelLogger.log("NovelSdk.ad.BaseChapterAdLine","handleBottomText :" + e);
                textView.text = String.format("%d秒后，继续阅读下一章", leftSeconds)
            }
            textView.setTextColor(ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 2))
        } else {
            // A null or empty completed text falls back to the built-in one. This text uses colour
            // index 1 with factor 0.5f, while the countdown uses index 2.
            var completedTxt = pageAd.getCompletedTxt()
            textView.text = if (TextUtils.isEmpty(completedTxt)) "继续阅读下一章" else completedTxt
            textView.setTextColor(ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 1, 0.5f))
        }

    }

    /**
     * 非倒计时场景
     */
    fun showBottomTip(ad: NovelAdData?) {
        val textView = getView().findViewById<TextView>(R.id.novel_page_ad_tip)
        val arrow = getView().findViewById<ImageView>(R.id.novel_page_ad_arrow)

        val textColor = ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 2)

        textView.visibility = View.VISIBLE
        arrow.visibility = View.VISIBLE

        // A null excitingAd or an empty message gives the default text. The !! is reached only for
        // a non-empty message, so excitingAd is non-null there.
        val text = if (TextUtils.isEmpty(excitingAd?.getMessage())) {
            "看15秒视频，可以免广告"
        } else {
            excitingAd!!.getMessage()
        }
        textView.text = text
        textView.setTextColor(textColor)
        // The arrow takes the same theme colour as the text.
        arrow.setColorFilter(textColor)
    }

    fun onExcitingVideoCompleted(isAdEnable: Boolean, code: Int, msg: String) {
        Log.w(TAG, "open exciting video completed $isAdEnable code=$code msg=$msg")
        // 增加看广告视频的时长
        if (isAdEnable) {
            val isNetAvailable = NetworkUtils.isNetworkConnected(client.context)
            if (isNetAvailable) {
                // 看完了整个视频
                excitingAd?.let {
                    Log.w(TAG, "update free ad time ${it.freeDuration}")
                    addFreeTime(it.freeDuration * 60)//秒数
                    client.refreshReaderAt(chapterOrder)
                }
            } else {
                Log.d(TAG, "saw the video but network is disable")
            }
            // A completed video is reported with code 0, plus a purchase result, even when no time
            // was granted offline. An incomplete video is reported with code 1.
            EventReporter.reportCodeFor(client, "novel_sdk_exciting_ad_completed", 0, JSONObject())
            reportAdPurchaseResult()
        } else {
            // 激励视频播放没有完整播放
            EventReporter.reportCodeFor(client, "novel_sdk_exciting_ad_completed", 1, JSONObject())
        }
        // Every completion, full or partial, reports request 1, get 1, success.
        reportDisplayAds(1, 1, true)
    }

    abstract fun addFreeTime(seconds: Int)
    abstract fun loadChapter(chapterId: String, order: Int)

    /**
     * On an error the user gets a toast, a display event with get 0 and fail is sent, and the
     * error code and message are reported.
     */
    fun onExcitingVideoError(code: Int, msg: String) {
        Log.d(TAG, "open exciting video error:$code msg=$msg")
        ToastUtils.showToast(client.context, "获取失败，请稍后再试")
        reportDisplayAds(1, 0, false)
        val json = JSONObject().put("msg", msg)
        EventReporter.reportCodeFor(client, "novel_sdk_exciting_ad", code, json)
    }

    /**
     * 激励视频view显示上报
     */
    fun reportExcitingVideoShow() {
        Log.w(TAG, "reportExcitingVideoShow")

        var extraMap = client.readerInitPara.fixedInitParaObject
        var eventMap = JSONObject()
        try {
            eventMap.put("_event_v3", 1)
            // Book and group ids go through IdUtils.toBigInteger; a missing book id leaves the
            // value null.
            eventMap.put("novel_id", client.getBookInfoProvider()?.getBookData()?.getBookId()?.let { IdUtils.toBigInteger(it) })
            // book_id: the line put novel_id twice (the other ad lines send both)
            eventMap.put("book_id", client.getBookInfoProvider()?.getBookData()?.getBookId()?.let { IdUtils.toBigInteger(it) })
            eventMap.put("is_novel", 1)
            eventMap.put("type", "inspire")
            eventMap.put("parent_enterfrom", extraMap?.optString("parent_enterfrom", ""))
            eventMap.put("is_novel_reader", 1)
            eventMap.put("image_url", "")
            eventMap.put("content_type", "image")
            eventMap.put("item_id", chapterDetail?.getItemId())
            eventMap.put("position", "novel_reader")
            eventMap.put("group_id", chapterDetail?.getGroupId()?.let { IdUtils.toBigInteger(it) })
            eventMap.put("nt", 4)
            eventMap.put("structure", "horizontal")
            eventMap.put("category_name", "novel_channel")
            eventMap.put("ad_position", "item_inspire")
            eventMap.put("ad_type", "inspire")
            eventMap.put("content_type", "video")
            // If any link in this chain is null, !! throws. The catch then skips the report call,
            // so no show event is sent.
            eventMap.put("free_status", chapterDetail?.getNovelData()?.getFreeStatus()!!)
            eventMap.put("is_ad_book", chapterDetail?.getNovelData()?.getMIsAdBook())
            eventMap.put("creator_id", "2")
            eventMap.put("platform", "android")
            eventMap.put("genre", chapterDetail.getNovelData().getGenre())
            reportMgr?.report("show_novel_ad", eventMap)
        } catch (e: Exception) {
            Log.d(TAG, "report error:$e")
        }

    }

    /**
     * 激励广告完整观看上报
     */
    fun reportAdPurchaseResult() {
        Log.w(TAG, "reportAdPurchaseResult")
        var novelId = client.getBookInfoProvider()?.getBookData()?.getBookId()
        var extraMap = client.readerInitPara.fixedInitParaObject
        var fromChannel =
                ServiceRegistry.getService<NovelBusinessService>("BUSINESS")?.getDefaultCategory()
        var eventMap = JSONObject()
        try {
            if (novelId != null) {
                // The genre comes from the cached book info; there is no cache lookup when the
                // book id is null.
                var novel = getStorageImpl(NovelInfoStorage::class.java).getCache(novelId)
                eventMap.put("genre", novel?.getGenre())
            }
            eventMap.put("_event_v3", 1)
            eventMap.put("log_pb", extraMap?.optString("log_pb"))
            eventMap.put("result", "success")
            eventMap.put("novel_id", novelId)
            eventMap.put("enter_from", extraMap?.optString("enter_from", ""))
            eventMap.put("result_from", "show_ad")
            eventMap.put("bookshelf_type", "novel")
            eventMap.put("is_novel", 1)
            eventMap.put("is_novel_reader", 1)
            eventMap.put("platform", "1")
            eventMap.put("present_time", 0)
            eventMap.put("parent_enterfrom", extraMap?.optString("parent_enterfrom", ""))
            eventMap.put("group_id", chapterDetail.getNovelData().getGroupId())
            eventMap.put("nt", 4)
            eventMap.put("parent_gid", extraMap?.optString("group_id"))
            eventMap.put("result_message", "观看激励视频广告")
            eventMap.put("structure", "horizontal")
            eventMap.put("category_name", "novel_channel")
            if (!TextUtils.isEmpty(fromChannel)) {
                eventMap.put("from_channel", fromChannel)
            }
            eventMap.put("type", "inspire")
            eventMap.put("ad_position", "inspire")
            eventMap.put("item_id", chapterDetail?.getItemId())
            eventMap.put("free_status", chapterDetail?.getNovelData()?.getFreeStatus()!!)
            eventMap.put("is_ad_book", chapterDetail?.getNovelData()?.getMIsAdBook())
            eventMap.put("creator_id", "2")
        } catch (e: Exception) {
            Log.d(TAG, "report error:$e")
        }
        // The report is sent after the try, so a failed put still sends the fields added before
        // it.
        reportMgr?.report("ad_purchase_result", eventMap)
    }

    /**
     * 点击上报
     */
    fun reportClickNovelAd() {
        Log.w(TAG, "reportClickNovelAd")
        val eventMap = JSONObject()
        var novelId = client.getBookInfoProvider()?.getBookData()?.getBookId()
        var extraMap = client.readerInitPara.fixedInitParaObject
        try {
            if (novelId != null) {
                var novel = getStorageImpl(NovelInfoStorage::class.java).getCache(novelId)
                eventMap.put("genre", novel?.getGenre())
            }
            eventMap.put("_event_v3", 1)
            eventMap.put("novel_id", novelId?.let { IdUtils.toBigInteger(it) })
            eventMap.put("book_id", novelId?.let { IdUtils.toBigInteger(it) })
            eventMap.put("parent_enterfrom", extraMap?.optString("parent_enterfrom", ""))
            eventMap.put("nt", 4)
            eventMap.put("is_novel", 1)
            eventMap.put("is_novel_reader", 1)
            eventMap.put("enter_from", extraMap?.optString("enter_from", ""))
            eventMap.put("platform", "1")
            eventMap.put("content_type", "video")
            eventMap.put("item_id", chapterDetail?.getItemId())
            eventMap.put("group_id", chapterDetail?.getGroupId()?.let { IdUtils.toBigInteger(it) })
            eventMap.put("type", "inspire")
            eventMap.put("ad_type", "inspire")
            eventMap.put("structure", "horizontal")
            eventMap.put("category_name", "novel_channel")
            eventMap.put("ad_position", "item_inspire")
            eventMap.put("free_status", chapterDetail?.getNovelData()?.getFreeStatus()!!)
            eventMap.put("is_ad_book", chapterDetail?.getNovelData()?.getMIsAdBook())
            eventMap.put("creator_id", "2")
        } catch (e: Exception) {
            Log.d(TAG, "report error:$e")
        }
        // This report is also outside the try, so a partly built event is still sent.
        reportMgr?.report("click_novel_ad", eventMap)
    }

    /**
     * request, get and success map straight to the event fields. Callers send 1/1/true on
     * completion and 1/0/false on error.
     */
    fun reportDisplayAds(request: Int, get: Int, success: Boolean) {
        val extraMap = client.readerInitPara.initParaObject
        val eventMap = JSONObject()
        try {
            eventMap.put("_event_v3", 1)
            eventMap.put("nt", 4)
            eventMap.put("novel_id", client.getBookInfoProvider()?.getBookData()?.getBookId())
            eventMap.put("is_novel", 1)
            eventMap.put("request", request)
            eventMap.put("parent_enterfrom", extraMap?.optString("parent_enterfrom", ""))
            eventMap.put("is_novel_reader", 1)
            eventMap.put("result_message", "")
            eventMap.put("genre", "0")
            eventMap.put("platform", "1")
            eventMap.put("result", if (success) "success" else "fail")
            eventMap.put("item_id", chapterDetail?.getItemId())
            eventMap.put("get", get)
            eventMap.put("group_id", chapterDetail?.getGroupId())
            eventMap.put("category_name", "novel_channel")
            eventMap.put("ad_position", "inspire")
            eventMap.put("type", "inspire")
            eventMap.put("creator_id", "2")
            eventMap.put("free_status", chapterDetail?.getNovelData()?.getFreeStatus()!!)
            eventMap.put("is_ad_book", chapterDetail?.getNovelData()?.getMIsAdBook())
        } catch (e: Exception) {
            Log.d(TAG, "report error:$e")
        }

        // Like the other reports, this is sent even when building the event stopped early.
        reportMgr?.report("request_novel_display_ads", eventMap)
    }

    companion object {
        private const val TAG = "NovelSdk.ad.BaseChapterAdLine"
    }
}
