/*
 * Shows a reader line that offers a rewarded video and, once one is watched, counts down the
 * ad-free time it grants. setup must run first: it fills in the client, the lazily inflated view,
 * the report manager and the theme observer that every other method reads. render attaches the
 * view and styles it once. refreshView then picks one of three states from getAdStatus and keeps a
 * 10 s main-thread tick alive while ad-free time runs. A click either opens the video through the
 * subclass or, when SdkController is ready, goes straight to onExcitingVideoResult, which extends
 * the ad-free time and sends report events built from the book and chapter data.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.novel.ad.NovelExcitingAd
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.storage.NovelInfoStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.bytedance.novel.view.RoundedImageView
import com.belnevio.reader.lib.model.AbsLine
import org.json.JSONObject

abstract class ExcitingAdLine : AbsLine(), View.OnClickListener, AdActionListener {

    /**
     * Chapter whose ids and novel data fill every report; if it is null, the !! reads in the
     * reports throw, and each report's catch logs that.
     */
    private var chapterInfo: NovelChapterDetailInfo? = null
    lateinit var logTag: String
        private set


    /**
     * Assigned in setup, so reading inspireView or view before setup throws
     * UninitializedPropertyAccessException; the first read inflates the layout, and later reads
     * reuse it.
     */
    private lateinit var inspireViewHolder: Lazy<View>
    private val inspireView: View
        get() = this.inspireViewHolder.value


    var client: ReaderClientWrapper? = null
        private set

    /**
     * Source of the ad-free state: getAdStatus reads its active flag and its end time in
     * milliseconds, and onExcitingVideoResult extends it.
     */
    var freeAdTimer: BaseAdManager? = null
        private set
    var excitingAd: NovelExcitingAd? = null
        private set
    /**
     * Public reward state that resetState puts back to false, together with rewardErrorCode and
     * rewardErrorMsg.
     */
    var rewardVerified: Boolean = false
    /**
     * Guards render so that widget setup, click listeners and the show report happen only on the
     * first render of this instance.
     */
    private var rendered: Boolean = false
    private lateinit var handler: Handler
    /**
     * Position passed to refreshReaderAt after a reward; it starts at 0.
     */
    private var adSlot: Int = 0

    init {
        this.rendered = false
    }

    
    init {
        this.adSlot = 0
    }

    /**
     * Resolved from the client on the first report; when the client has no ReportManager, the ?.
     * skips every report call.
     */
    private lateinit var reportMgrHolder: Lazy<ReportManager?>
    private val reportMgr: ReportManager?
        get() = this.reportMgrHolder.value

    var rewardErrorCode: Int = 0
    var rewardErrorMsg: String

    /**
     * Observer built around this line and the client; it is added to the event bus on attach and
     * on visibility, and removed when the line becomes invisible.
     */
    private lateinit var themeReceiverHolder: Lazy<WeakBannerObserver<ExcitingAdLine>>
    private val themeReceiver: WeakBannerObserver<ExcitingAdLine>
        get() = this.themeReceiverHolder.value


    init {
        this.rewardErrorCode = 0
        this.rewardErrorMsg = "def"
    }

    
    /**
     * Restores the three reward fields to the values the init blocks give them, so the line can be
     * used for another attempt.
     */
    fun resetState() {
        rewardVerified = false
        rewardErrorCode = 0
        rewardErrorMsg = "def"
    }

    /**
     * Hands the line what it shows and reports with: the reader client, the chapter, the offer and the
     * log tag. The ad-free timer is the client's ad manager; message 0 (the 10 s tick) redraws the
     * status; the tip view is inflated on first use.
     */
    fun setup(client: ReaderClientWrapper, chapterInfo: NovelChapterDetailInfo?, excitingAd: NovelExcitingAd, logTag: String) {
        this.client = client
        this.chapterInfo = chapterInfo
        this.excitingAd = excitingAd
        this.logTag = logTag
        this.freeAdTimer = BaseAdManager.create(client)
        // Each setup call replaces the handler, so scheduleCountdown no longer reaches messages
        // queued on an earlier handler.
        this.handler = Handler(Looper.getMainLooper(), Handler.Callback {
            if (it.what == 0) refreshView()
            true
        })
        this.inspireViewHolder = lazy { View.inflate(client.context, R.layout.novel_inspire_ad_layout, null) }
        this.reportMgrHolder = lazy { client.getManager(ReportManager::class.java) }
        this.themeReceiverHolder = lazy { WeakBannerObserver(this, client) }
    }

    /**
     * The height comes from a dimension resource, not from the view; client must be set, so this
     * throws before setup.
     */
    override fun getMeasuredHeight(): Float {
        val readerClientWrapper = client!!
        val context = readerClientWrapper.context
        return context.resources.getDimension(R.dimen.novel_ad_inspire_line_view_height)

    }

    override fun render(args: ReaderViewHost) {
        // Runs on every render so the view moves to the current page's parent; everything after
        // the rendered check runs only once.
        attachView(args.parent, view)
        if (rendered) {
            return
        }
        rendered = true

        val inspireTipTextView =
            view.findViewById(R.id.novel_inspire_ad_tip) as TextView
        val inspireTipArrowImageView =
            view.findViewById(R.id.novel_inspire_ad_arrow) as ImageView
        val inspireBgImageView =
            view.findViewById(R.id.novel_inspire_ad_bg) as RoundedImageView

        val excitingBanner =
            view.findViewById(R.id.novel_inspire_ad_container) as RelativeLayout
        excitingBanner.setClickable(true)
        excitingBanner.setOnClickListener(this)
        // TextUtils.isEmpty treats a null message and an empty one alike, so either falls back to
        // the built-in tip text.
        val httpMessage =
            if (TextUtils.isEmpty(excitingAd!!.message)) "看15秒视频，可以免广告" else excitingAd!!.message
        inspireTipTextView.setText(httpMessage)
        inspireTipTextView.setOnClickListener(this)


        val adHelper = ReaderAdHelper
        val readerClientWrapper = client!!
        val context = readerClientWrapper.context
        // Corners of 4 dp, converted to pixels for the current display.
        inspireBgImageView.setRadius(adHelper.dpToPx(context, 4f))

        excitingBanner.setVisibility(View.VISIBLE)
        inspireBgImageView.setVisibility(View.VISIBLE)
        inspireTipTextView.setVisibility(View.VISIBLE)
        inspireTipArrowImageView.setVisibility(View.VISIBLE)


        // refreshView sets visibility and text for the current state, then onAction recolors for
        // it; the show event is reported once per instance.
        refreshView()
        onAction()

        reportExcitingVideoShow()
    }

    override fun onVisible() {
        super.onVisible()
        refreshView()

        val readerClientWrapper = client!!
        val eventBus = readerClientWrapper.eventBus
        val themeReceiverVar = this.themeReceiver
        // Registers the theme observer each time the line becomes visible; onInVisible undoes
        // this.
        eventBus.addListener(themeReceiverVar)

    }

    override fun onInVisible() {
        super.onInVisible()
        val readerClientWrapper = client!!
        val eventBus = readerClientWrapper.eventBus
        val themeReceiverVar = this.themeReceiver
        eventBus.removeListener(themeReceiverVar)
        // Stops the 10 s tick so a line that is off screen does not keep redrawing.
        scheduleCountdown(false);
    }

    
    /**
     * Redraws the banner for the current getAdStatus and decides whether the 10 s tick keeps
     * running; the handler callback, render and onVisible all call it.
     */
    fun refreshView() {
        var freeTime: Long

        val inspireTipTextView =
            view.findViewById(R.id.novel_inspire_ad_tip) as TextView
        val inspireTipArrowImageView =
            view.findViewById(R.id.novel_inspire_ad_arrow) as ImageView
        val inspireBgImageView =
            view.findViewById(R.id.novel_inspire_ad_bg) as RoundedImageView

        when (getAdStatus()) {
            0 -> {
                // Status 0 turns the arrow and background back on after status 2 hid them, and
                // stops the tick because no ad-free time is counting down.
                view.setVisibility(View.VISIBLE);
                inspireTipArrowImageView.setVisibility(View.VISIBLE);
                inspireBgImageView.setVisibility(View.VISIBLE);

                val tipStr =
                    if (TextUtils.isEmpty(excitingAd!!.message)) "看15秒视频，可以免广告" else excitingAd!!.message;
                val bgColor =
                    ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 1, 0.06f)
                val tipColor =
                    ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 2)
                inspireTipTextView.setText(tipStr)
                inspireTipTextView.setTextColor(tipColor)
                inspireTipArrowImageView.setColorFilter(tipColor)
                inspireBgImageView.setMask(bgColor)

                scheduleCountdown(false)
            }
            1 -> {
                // With more than ten minutes left the whole line is hidden, but the tick keeps
                // running, so the line comes back once less than ten minutes remain.
                view!!.setVisibility(View.GONE)
                scheduleCountdown(true)
            }
            2 -> {
                view!!.setVisibility(View.VISIBLE)
                inspireTipArrowImageView.setVisibility(View.GONE)
                inspireBgImageView.setVisibility(View.GONE)
                // Integer division rounds down, so the +1 counts the minute already started:
                // 125000 ms left gives 2 + 1 = 3 minutes, and 30000 ms left gives 0 + 1 = 1.
                freeTime = (freeAdTimer!!.getFreeAdTime() - System.currentTimeMillis()) / 60000L + 1L
                // Past the end time the result can fall to zero or below (-90000 ms gives -1 + 1 =
                // 0), so it is held at 1.
                freeTime = if (freeTime > 0) freeTime else 1L

                inspireTipTextView.setText("无广告畅读权益，还剩${freeTime}分钟")
                inspireTipTextView.setTextColor(
                    ThemeColors.getThemeColor(
                        ThemeIndexHolder.currentTheme,
                        1, 0.3f
                    )
                )
                // Ticks every 10 s so the minute count updates and the banner returns to status 0
                // after the time runs out.
                scheduleCountdown(true);
            }
        }
    }

    
    /**
     * true posts message 0 after 10000 ms, in place of any pending one (each refreshView called this,
     * so chains piled up), and false removes every pending message 0.
     */
    fun scheduleCountdown(schedule: Boolean) {
        if (schedule) {
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 10000L);
        } else {
            handler.removeMessages(0);
        }
    }

    /**
     * 0: the exciting video can be watched, 1: free ad time with more than ten minutes left,
     * 2: free ad time with less than ten minutes left.
     */
    fun getAdStatus(): Int {
        // 600000 ms is ten minutes: 700000 ms left gives 1 and 300000 ms left gives 2, while an
        // inactive timer gives 0 whatever its end time; this throws before setup.
        if (freeAdTimer!!.isFreeAdActive()) {
            return if (freeAdTimer!!.getFreeAdTime() - System.currentTimeMillis() < 600000L) {
                2
            } else 1
        }

        return 0
    }

    override fun onClick(v: View?) {
        // Clicks on the banner or on the tip text are ignored while ad-free time runs.
        if (getAdStatus() != 0) {
            SdkLogger.logWarning(logTag, "click exciting video but now is free ad status")
            return
        }

        SdkLogger.logWarning(logTag, "click exciting video enter");
        // When SdkController reports ready, the reward is granted as a success with code 0 and no
        // video is opened.
        if (SdkController.isReady()) {
            onExcitingVideoResult(true, 0, "success")
        } else {
            openExcitingVideo();
        }
    }

    /**
     * Subclass hook that starts the video when SdkController is not ready.
     */
    abstract fun openExcitingVideo()

    override fun getView(): View {
        return inspireView
    }

    /**
     * Only recolors: in status 0 the tip and arrow take theme color 2, both ad-free states use
     * color 1 faded to 0.3, and the background mask is always color 1 at 0.06.
     */
    override fun onAction() {
        var tipColor: Int
        val inspireTipTextView =
            view.findViewById(R.id.novel_inspire_ad_tip) as TextView
        val inspireTipArrowImageView =
            view.findViewById(R.id.novel_inspire_ad_arrow) as ImageView
        val inspireBgImageView =
            view.findViewById(R.id.novel_inspire_ad_bg) as RoundedImageView
        val bgColor = ThemeColors.getThemeColor(
            ThemeIndexHolder.currentTheme,
            1,
            0.06f
        )
        when (getAdStatus()) {
            0 -> {
                tipColor = ThemeColors.getThemeColor(
                    ThemeIndexHolder.currentTheme,
                    2
                )
            }
            1 -> {
                tipColor = ThemeColors.getThemeColor(
                    ThemeIndexHolder.currentTheme,
                    1,
                    0.3f
                )
            }
            2 -> {
                tipColor = ThemeColors.getThemeColor(
                    ThemeIndexHolder.currentTheme,
                    1,
                    0.3f
                )
            }
            else -> {
                tipColor = ThemeColors.getThemeColor(
                    ThemeIndexHolder.currentTheme,
                    2
                )
            }
        }
        inspireTipTextView.setTextColor(tipColor)
        inspireTipArrowImageView.setColorFilter(tipColor)
        inspireBgImageView.setMask(bgColor)
    }

    
    /**
     * Moves targetView into container, first detaching it from any other parent; it does nothing
     * when either argument is null or the view is already a child of that container.
     */
    private fun attachView(container: FrameLayout?, targetView: View?) {
        if (targetView == null || container == null) {
            return
        }

        if (targetView.getParent() === container) {
            return
        }

        var margin: Float
        PageLineUtils.removeFromParent(targetView)

        var layoutParams: FrameLayout.LayoutParams
        // Existing FrameLayout params are reused, so the margins computed on the first attach stay
        // fixed for every later container.
        if (targetView.getLayoutParams() is FrameLayout.LayoutParams) {
            layoutParams = targetView.getLayoutParams() as FrameLayout.LayoutParams
        } else {
            // -1, -1 is MATCH_PARENT in both directions; the bottom margin lifts the banner above
            // the lower part of the page.
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            val viewport = client!!.viewport
            viewport.getViewport()
            val config = client!!.config;
            // Page turn mode 4 uses the 20 dp margin and every other mode uses 62 dp, each
            // converted to pixels.
            margin =
                if (config.pageTurnMode == 4) ReaderAdHelper.dpToPx(
                    client!!.context,
                    PagingModeMargin
                ) else ReaderAdHelper
                    .dpToPx(client!!.context, ScrollModeMargin)
            var bottomMargin = margin.toInt()
            val readerView = client!!.readerView
            val readerCustomView = readerView?.getReaderCustomView()
            if (readerCustomView != null) {
                // The custom view's height is added on top of the margin, so a 60 px margin with a
                // 100 px custom view gives a 160 px bottom margin.
                bottomMargin += readerCustomView.getMeasureHeight()
            }
            layoutParams.bottomMargin = bottomMargin
            layoutParams.leftMargin =
                client!!.context.resources.getDimension(R.dimen.novel_ad_line_margin).toInt()
            layoutParams.rightMargin =
                client!!.context.resources.getDimension(R.dimen.novel_ad_line_margin).toInt()
        }

        container.addView(targetView, layoutParams)
        val eventBus = client!!.eventBus
        val themeReceiverVar = this.themeReceiver
        // Registers the theme observer on every new attach, in addition to the registration in
        // onVisible.
        eventBus.addListener(themeReceiverVar)

    }

    
    /**
     * Handles the end of a video attempt: with openResult true and a network connection, ad-free
     * time is extended and the reader refreshed; the completed event carries 0 on success and 1 on
     * failure.
     */
    fun onExcitingVideoResult(openResult: Boolean, errorCode: Int, msg: String?) {
        SdkLogger.logWarning(
            logTag,
            "open exciting video completed $openResult code=$errorCode msg=$msg"
        )

        if (openResult) {
            // Without a network no ad-free time is granted, yet the completed event with code 0
            // and the purchase result are still reported below.
            if (NetworkUtils.isNetworkConnected(client!!.context)) {
                excitingAd?.let {
                    SdkLogger.logWarning(logTag, "update free ad time " + it.freeDuration)
                    // freeDuration times 60, so a freeDuration of 30 starts 1800 s of ad-free time.
                    // This throws if freeAdTimer is null. (It was written to adShowTime, the reward
                    // request's start time, so no ad-free time ever started.)
                    freeAdTimer!!.updateAdView(it.freeDuration * 60);
                    // Refreshes the reader at adSlot once the new ad-free time is stored.
                    client?.refreshReaderAt(adSlot);
                }
            } else {
                SdkLogger.logDebug(logTag, "saw the video but network is disable")
            }

            EventReporter.reportCodeFor(client!!, "novel_sdk_exciting_ad_completed", 0, JSONObject())
            // Reported on a full watch, as BaseChapterAdLine does (the subclasses sent it at request time).
            reportAdPurchaseResult()
        } else {
            EventReporter.reportCodeFor(client!!, "novel_sdk_exciting_ad_completed", 1, JSONObject())
        }

        // Sent for every result, success or not, with request 1, get 1 and result success.
        reportRequestDisplayAds(1, 1, true)
    }

    
    /**
     * Handles a failed video request: shows a retry toast, reports the request as failed with get
     * 0, and reports the error code and message.
     */
    fun onExcitingVideoError(errorCode: Int, msg: String?) {
        SdkLogger.logDebug(logTag, "open exciting video error:$errorCode msg=$msg")
        ToastUtils.showToast(client!!.context, "获取失败，请稍后再试")
        reportRequestDisplayAds(1, 0, false)
        EventReporter.reportCodeFor(
            client!!, "novel_sdk_exciting_ad", errorCode, JSONObject().put("msg", msg)
        )
    }

    
    /**
     * Builds and sends show_novel_ad; render calls it only on the first render.
     */
    fun reportExcitingVideoShow() {
        SdkLogger.logWarning(logTag, "reportExcitingVideoShow")
        val extra = client?.readerInitPara?.fixedInitParaObject
        val reportJson = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so a missing book or chapter id is
            // left out rather than sent as null.
            reportJson.put("_event_v3", 1)
            reportJson.put("novel_id", client?.bookInfoProvider?.bookData?.bookId?.let { IdUtils.toBigInteger(it) })
            reportJson.put("book_id", client?.bookInfoProvider?.bookData?.bookId?.let { IdUtils.toBigInteger(it) })
            reportJson.put("is_novel", 1)
            reportJson.put("type", "inspire")
            reportJson.put("parent_enterfrom", extra?.optString("parent_enterfrom", ""))
            reportJson.put("is_novel_reader", 1)
            reportJson.put("image_url", "")
            reportJson.put("content_type", "image")
            reportJson.put("item_id", chapterInfo?.itemId)
            reportJson.put("position", "novel_reader")
            reportJson.put("group_id", chapterInfo?.groupId?.let { IdUtils.toBigInteger(it) })
            reportJson.put("nt", 4)
            reportJson.put("structure", "horizontal")
            reportJson.put("category_name", "novel_channel")
            reportJson.put("ad_position", "item_inspire")
            reportJson.put("ad_type", "inspire")
            // A null chapter or null novel data makes this !! throw; the catch logs it, and
            // show_novel_ad is not sent because the report call is inside the try.
            reportJson.put("free_status", chapterInfo?.novelData?.freeStatus!!)
            reportJson.put("is_ad_book", chapterInfo?.novelData?.mIsAdBook)
            reportJson.put("creator_id", "2")
            reportJson.put("platform", "android")
            reportJson.put("genre", chapterInfo!!.novelData.genre)

            this.reportMgr?.report("show_novel_ad", reportJson)
        } catch (e: Exception) {
            SdkLogger.logDebug(logTag, "report error:$e")
        }

    }

    
    /**
     * Builds and sends click_novel_ad, adding the genre from the cached book info when a book id
     * is known.
     */
    fun reportClickNovelAd() {
        SdkLogger.logWarning(logTag, "reportClickNovelAd")

        val reportJson = JSONObject()
        val bookId = client?.bookInfoProvider?.bookData?.bookId
        val extra = client?.readerInitPara?.fixedInitParaObject
        try {
            if (bookId != null) {
                val cacheBook =
                    getStorageImpl(NovelInfoStorage::class.java).getCache(bookId);
                reportJson.put("genre", cacheBook?.genre)
            }

            reportJson.put("_event_v3", 1)
            reportJson.put("novel_id", bookId?.let { IdUtils.toBigInteger(it) })
            reportJson.put("book_id", bookId?.let { IdUtils.toBigInteger(it) })
            reportJson.put("parent_enterfrom", extra?.optString("parent_enterfrom", ""))
            reportJson.put("nt", 4)
            reportJson.put("is_novel", 1)
            reportJson.put("is_novel_reader", 1)
            reportJson.put("enter_from", extra?.optString("enter_from", ""))
            reportJson.put("platform", "1")
            reportJson.put("content_type", "video")
            reportJson.put("item_id", chapterInfo?.itemId)
            reportJson.put("group_id", chapterInfo?.groupId?.let { IdUtils.toBigInteger(it) })
            reportJson.put("type", "inspire")
            reportJson.put("structure", "horizontal")
            reportJson.put("category_name", "novel_channel")
            reportJson.put("ad_position", "item_inspire")
            reportJson.put("clicked_content", "30min")
            reportJson.put("ad_type", "inspire")
            reportJson.put("free_status", chapterInfo?.novelData?.freeStatus!!)
            reportJson.put("is_ad_book", chapterInfo?.novelData?.mIsAdBook)
            reportJson.put("creator_id", "2")

        } catch (e: Exception) {
            SdkLogger.logDebug(logTag, "report error:$e")
        }

        // The report call sits outside the try, so when a put or a !! fails partway, the fields
        // added before it are still reported.
        this.reportMgr?.report("click_novel_ad", reportJson)
    }

    
    /**
     * Builds ad_purchase_result for a fully watched video; from_channel is added only when the
     * business service returns a non-empty default category.
     */
    fun reportAdPurchaseResult() {
        SdkLogger.logWarning(logTag, "reportAdPurchaseResult")

        val bookId = client?.bookInfoProvider?.bookData?.bookId
        val extra = client?.readerInitPara?.fixedInitParaObject
        val channelCategory =
            ServiceRegistry.getService<NovelBusinessService>("BUSINESS")?.getDefaultCategory()

        val reportJson = JSONObject()
        try {
            if (bookId != null) {
                val cacheBook =
                    getStorageImpl(NovelInfoStorage::class.java).getCache(bookId);
                reportJson.put("genre", cacheBook?.genre)
            }

            reportJson.put("_event_v3", 1)
            reportJson.put("log_pb", extra?.optString("log_pb"))
            reportJson.put("result", "success")
            // Here novel_id is the raw book id, while the show and click events pass it through
            // IdUtils.toBigInteger.
            reportJson.put("novel_id", bookId)
            reportJson.put("enter_from", extra?.optString("enter_from", ""))
            reportJson.put("result_from", "show_ad")
            reportJson.put("bookshelf_type", "novel")
            reportJson.put("is_novel", 1)
            reportJson.put("is_novel_reader", 1)
            reportJson.put("platform", "1")
            reportJson.put("present_time", 0)
            reportJson.put("parent_enterfrom", extra?.optString("parent_enterfrom", ""))
            reportJson.put("group_id", chapterInfo!!.novelData.groupId)
            // put returns the same object, so parent_gid from the init parameters is chained onto
            // the nt entry.
            reportJson.put("nt", 4).put("parent_gid", extra?.optString("group_id"))
            reportJson.put("result_message", "观看激励视频广告")
            reportJson.put("structure", "horizontal")
            reportJson.put("category_name", extra?.optString("category_name"))
            if (!TextUtils.isEmpty(channelCategory)) {
                reportJson.put("from_channel", channelCategory);
            }
            reportJson.put("type", "inspire")
            reportJson.put("ad_position", "inspire")
            reportJson.put("item_id", chapterInfo?.itemId)
            reportJson.put("free_status", chapterInfo?.novelData?.freeStatus!!)
            reportJson.put("is_ad_book", chapterInfo?.novelData?.mIsAdBook)
            reportJson.put("creator_id", "2")

        } catch (e: Exception) {
            SdkLogger.logDebug(logTag, "report error:$e")
        }

        // As with click_novel_ad, this is sent even after a put fails partway.
        this.reportMgr?.report("ad_purchase_result", reportJson)
    }

    
    /**
     * Reports a display-ad request: request and get are passed through unchanged, and result
     * becomes success or fail; extra comes from initParaObject rather than the fixedInitParaObject
     * the other reports use.
     */
    fun reportRequestDisplayAds(request: Int, get: Int, result: Boolean) {
        val extra = client?.readerInitPara?.initParaObject
        val reportJson = JSONObject()
        try {
            reportJson.put("_event_v3", 1)
            reportJson.put("nt", 4)
            val bookId = client?.bookInfoProvider?.bookData?.bookId
            reportJson.put("novel_id", bookId)
            reportJson.put("is_novel", 1)
            reportJson.put("request", request)
            reportJson.put("parent_enterfrom", extra?.optString("parent_enterfrom", ""))
            reportJson.put("is_novel_reader", 1)
            reportJson.put("result_message", "")
            reportJson.put("genre", "0")
            reportJson.put("platform", "1")
            reportJson.put("result", if (result) "success" else "fail")
            reportJson.put("item_id", chapterInfo?.itemId)
            reportJson.put("get", get)
            reportJson.put("group_id", chapterInfo?.groupId)
            reportJson.put("category_name", "novel_channel")
            reportJson.put("ad_position", "inspire")
            reportJson.put("type", "inspire")
            reportJson.put("creator_id", "2")
            reportJson.put("free_status", chapterInfo?.novelData?.freeStatus!!)
            reportJson.put("is_ad_book", chapterInfo?.novelData?.mIsAdBook)

        } catch (e: Exception) {
            SdkLogger.logDebug(logTag, "report error:$e")
        }

        this.reportMgr?.report("request_novel_display_ads", reportJson)
    }

    companion object {
        /**
         * Bottom margins for the banner in dp: paging mode (pageTurnMode 4) uses the smaller one,
         * every other mode the larger.
         */
        private const val ScrollModeMargin = 62f
        private const val PagingModeMargin = 20f
    }
}
