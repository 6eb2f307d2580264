/*
 * Loads and tracks the reader's ads. A base class keeps the slot code IDs from the SDK config, the
 * lists of loaded page ads, a per-chapter "already loaded" map, the free-ad monitor and a
 * main-looper timeout that shows and hides the reader's loading indicator. Two subclasses load the
 * bottom banner and the rewarded video, each through a different ad SDK loader, and create picks
 * one of them with AdSdkDetector. Load callbacks reach a weakly held AdActionHandler, so a handler
 * that is gone gets nothing. startAdTimeout is paired with cancelAdTimeout from the load
 * callbacks. onDestroy releases every held ad and drops a queued timeout.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.bykv.vk.openvk.TTNtExpressObject
import com.bykv.vk.openvk.TTRdVideoObject
import com.bykv.vk.openvk.TTVfDislike
import com.bykv.vk.openvk.TTVfNative
import com.bykv.vk.openvk.TTVfSdk
import com.bykv.vk.openvk.VfSlot
import com.bytedance.novel.ad.AdConfig
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 广告管理类（抽象基类）
 */
abstract class BaseAdManager : BaseManager() {

    companion object {
        /**
         * Asks the client for the manager of the class that matches the ad SDK found at run time;
         * only AdSdkDetector.isAdSdkPresent decides which one.
         */
        fun create(client: ReaderClientWrapper): BaseAdManager {
            return if (AdSdkDetector.isAdSdkPresent()) {
                client.getManager(AlternateAdManager::class.java)
            } else {
                client.getManager(DefaultAdManager::class.java)
            }
        }
    }

    /**
     * Filled by MidAdListener; onDestroy releases and clears it.
     */
    val pendingAds: java.util.LinkedList<NovelAdData> = java.util.LinkedList<NovelAdData>()
    /**
     * Page ads in stock. PreAdListener appends, takePageAd polls from the head, and stockPageAd
     * asks for more only while this list is empty.
     */
    val shownAds: java.util.LinkedList<NovelAdData> = java.util.LinkedList<NovelAdData>()
    /**
     * The four code IDs are copied from the SDK config once, during construction, so a later
     * config change does not reach an existing manager. preAdCodeId feeds stockPageAd,
     * excitingAdCodeId the rewarded video and bannerAdCodeId the bottom banner.
     */
    val preAdCodeId: String
    val midAdCodeId: String
    val excitingAdCodeId: String
    val bannerAdCodeId: String
    /**
     * elapsedRealtime of the rewarded-video request in flight. It is -1 before the first request
     * and 0 once a load callback has arrived. startExcitingVideo treats a positive value less than
     * 15 s old as busy.
     */
    var adShowTime: Long = -1
    val startTime: Long = 0
    private var lastAdTime: Long = -1
    /**
     * Acts as a set of "chapterId_position" keys whose value is the key itself; only presence
     * matters.
     */
    private val loadedChapters: java.util.HashMap<String, String> = HashMap<String, String>()
    /**
     * Cleared by MidAdListener on both outcomes.
     */
    var ready = false
    /**
     * Released and cleared together with the two other lists in onDestroy.
     */
    private val adList = arrayListOf<NovelAdData>()
    /**
     * Set by each subclass's init. Until then it is null, so isFreeAdActive returns false and
     * getFreeAdTime returns 0.
     */
    var freeAdMonitor: FreeAdMonitor? = null
    /**
     * True while a page-ad request from stockPageAd is in flight; PreAdListener clears it on both
     * outcomes.
     */
    var preAdLoading = false
    /**
     * 15 000 ms, the delay before MSG_AD_TIME_OUT is delivered.
     */
    private val timeOut = 15 * 1000L
    /**
     * Bound to the main looper, so the timeout toast and the indicator change run on the UI thread
     * whichever thread started the timer.
     */
    private val timeoutHandler: Handler

    init {
        preAdCodeId = SdkRuntime.getInstance().getSdkConfig().preAdCodeId
        midAdCodeId = SdkRuntime.getInstance().getSdkConfig().midAdCodeId
        excitingAdCodeId = SdkRuntime.getInstance().getSdkConfig().excitingAdCodeId
        bannerAdCodeId = SdkRuntime.getInstance().getSdkConfig().bannerAdCodeId
        // The callback consumes every message by returning true, but only MSG_AD_TIME_OUT has an
        // effect.
        timeoutHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                when (msg.what) {
                    MSG_AD_TIME_OUT -> {
                        // The load itself is not cancelled here. A callback that arrives late can
                        // still cancel again and, for the rewarded video, show the ad.
                        ToastUtils.showToast(client.getContext(), "获取广告超时")
                        cancelAdTimeout()
                    }
                }
                return true
            }
        })
    }

    abstract fun handleAdRequest(handler: AdActionHandler)
    fun startAdTimeout() {
        // Removing the queued message first keeps at most one pending, so a second call restarts
        // the 15 s window rather than queueing a second toast.
        timeoutHandler.removeMessages(MSG_AD_TIME_OUT)
        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIME_OUT, timeOut)
        // With no reader view only the timer starts.
        client.readerView?.showAdLoading(true)

    }

    /**
     * Calling this when nothing is queued only hides the indicator again, which is what the
     * timeout callback relies on.
     */
    fun cancelAdTimeout() {
        timeoutHandler.removeMessages(MSG_AD_TIME_OUT)
        client.readerView?.showAdLoading(false)
    }

    /**
     * Sends one "request_novel_display_ads" event for a page-ad request. request is the caller's
     * request code and count the number of ads returned (0 on failure). success becomes "success"
     * or "fail", and type is the ad position such as "show_front".
     */
    fun reportAdDisplay(request: Int, count: Int, success: Boolean, type: String) {
        val initParaObject = client.readerInitPara.initParaObject
        val data = JSONObject()
        // A JSONException partway through is only logged; the event is still reported with the
        // fields put before it.
        try {
            data.put("_event_v3", 1)
            data.put("nt", 4)
            // With no book provider or book the id is null, and Android's JSONObject.put with a
            // null value leaves the key out; the same applies to parent_enterfrom when
            // initParaObject is null.
            val book_id = client.getBookInfoProvider()?.getBookData()?.getBookId()
            data.put("novel_id", book_id)
            data.put("is_novel", 1)
            data.put("request", request)
            data.put("parent_enterfrom", initParaObject?.optString("parent_enterfrom",""))
            data.put("is_novel_reader", 1)
            data.put("result_message", "")
            data.put("genre", "0")
            data.put("platform", "1")
            data.put("result", if (success) "success" else "fail")
            data.put("get", count)
            data.put("category_name", "novel_channel")
            data.put("ad_position", type)
            data.put("type", "show")
            data.put("creator_id", "2")
        } catch (e: Exception) {
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "report error:" + e)
        }
        client.getManager(ReportManager::class.java).report("request_novel_display_ads", data)
    }

    /**
     * Builds the JSON array string passed as user data on every ad slot, made of {name, value}
     * objects. abtest_vids is added only when an A/B version is set, content_did only when a
     * device ID is stored, and content_request_type "4" only when isUnlockChapter is false. For
     * example, a version, a device ID and false give three entries, while neither with true gives
     * "[]".
     */
    fun buildUserData(isUnlockChapter: Boolean): String {

        val jsonarray = JSONArray()
        if (!TextUtils.isEmpty(AbTestManager.version)) {
            // Each entry starts from a template with an empty value, and put then overwrites the
            // value.
            val author_item = JSONObject("{\"name\":\"abtest_vids\",\"value\":\"\"}")
            author_item.put("value",AbTestManager.version)
            jsonarray.put(author_item)
        }
        if(!TextUtils.isEmpty(SdkRuntime.getInstance().getPreferenceStore().getDeviceId())){
            val did_item = JSONObject("{\"name\":\"content_did\",\"value\":\"\"}")
            did_item.put("value",SdkRuntime.getInstance().getPreferenceStore().getDeviceId())
            jsonarray.put(did_item)
        }
        if (!isUnlockChapter) {
            val type_item = JSONObject("{\"name\":\"content_request_type\",\"value\":\"4\"}")
            type_item.put("value","4")
            jsonarray.put(type_item)
        }
        return jsonarray.toString()
    }

    fun isChapterLoaded(chapterId: String, positionInChapter: Int): Boolean {
        // Chapter "12" at position 3 gives the key "12_3".
        val chapterKey = "${chapterId}_${positionInChapter}"
        // Only the key's presence is checked; the stored value is never read.
        if (loadedChapters.get(chapterKey) != null) {
            return true
        }
        return false
    }

    /**
     * Marking the same position twice overwrites one entry, and the map is emptied only in
     * onDestroy.
     */
    fun markChapterLoaded(chapterId: String, positionInChapter: Int) {
        val chapterKey = "${chapterId}_${positionInChapter}"
        loadedChapters.put(chapterKey, chapterKey)
    }

    fun isFreeAdActive(): Boolean {
        if (freeAdMonitor != null) {
            return freeAdMonitor!!.isFreeAdActive()
        }
        return false
    }

    /**
     * Returns the end time read back from the monitor's store (0 when it has no store), not a
     * remaining duration; 0 without a monitor.
     */
    fun getFreeAdTime(): Long {
        if (freeAdMonitor != null) {
            return freeAdMonitor!!.getFreeAdEndTime()
        }
        return 0L
    }

    /**
     * Each list is released before it is cleared, so every held NovelAdData gets release once
     * here. The monitor is released but stays referenced.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (ad in pendingAds) {
            ad.release()
        }
        for (ad in shownAds) ad.release()
        for (ad in adList) ad.release()
        pendingAds.clear()
        shownAds.clear()
        adList.clear()
        loadedChapters.clear()
        freeAdMonitor?.release()
        // A pending load timeout would toast and touch the reader view after teardown.
        timeoutHandler.removeMessages(MSG_AD_TIME_OUT)
    }

    /**
     * Starts a free-ad period of freeDuration seconds and then resets the reader's custom view so
     * it redraws in the new state. With no monitor or no view, that step is skipped.
     */
    fun updateAdView(freeDuration: Int) {
        val readerView = client.readerView
        val customView = readerView?.getReaderCustomView()
        //客户端自己先将免广告结束时间设置一下
        freeAdMonitor?.startFreeAd(freeDuration)
        customView?.onReset()

    }

}

/**
 * The what code of the only message timeoutHandler queues; it is file-private and shared by the
 * handler and both timeout methods.
 */
private const val MSG_AD_TIME_OUT = 101

/**
 * Loads ads through TTAdNative: the bottom banner, the stocked page ad and the rewarded video.
 */
class DefaultAdManager : BaseAdManager() {
    private var adNative: TTAdNative? = null
    /**
     * The last rewarded video loaded. Each load replaces it, and it is shown from the requesting
     * activity's UI thread.
     */
    var rewardVideoAd: TTRewardVideoAd? = null
    /**
     * The banner that last rendered successfully; removeStaleAds keeps this one alive.
     */
    private var bannerAd: TTNativeExpressAd? = null
    /**
     * Banners that still hold SDK resources; removeStaleAds and onDestroy destroy them.
     */
    private val expressAds = mutableListOf<TTNativeExpressAd>()
    /**
     * The loader is built from client.context. Until init runs, adNative is null and the load
     * paths only log.
     */
    override fun init() {
        // The monitor exists before any load starts, so free-ad checks work once init returns.
        freeAdMonitor = FreeAdMonitor(client.context)
        adNative = TTAdSdk.getAdManager().createAdNative(client.context)
        // A page ad is asked for as the reader starts, so one is ready before the next chapter is paged.
        stockPageAd()
    }
    /**
     * Loads one bottom banner. The result goes through load, stale-banner pruning, keeping the new
     * banner, setting the dislike and interaction listeners, and rendering. A successful render
     * hands the view to the listener and makes the banner bannerAd.
     */
    override fun handleAdRequest(listener: AdActionHandler) {
        if (isDestroy) {
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad req illegal because isDestroy")
            return
        }
        val handlerRef = WeakReference(listener)
        // Width is the screen width in dp, and the banner is asked for at 15 % of that as its
        // height; for example, 360 dp wide gives 54 dp high.
        val widthFloat =
            ReaderAdHelper.pxToDp(client.context, ReaderAdHelper.getScreenWidth(client.context).toFloat())
        val adSlot: AdSlot = AdSlot.Builder()
            .setUserData(buildUserData(false))
            .setAdCount(1)
            .setCodeId(bannerAdCodeId)
            .setImageAcceptedSize(0, 0)
            .setExpressViewAcceptedSize(widthFloat, widthFloat * 0.15f)
            .build()
        adNative?.apply {
            SdkLogger.logInfo("NovelSdk.ad.AdManager", "onNativeExpressAdLoad is running")
            loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // The manager can be destroyed while the request is in flight. A late result
                    // is dropped without telling the listener.
                    if (isDestroy) {
                        SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad req callback illegal because isDestroy")
                        return
                    }
                    if (ads == null) {
                        SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad is null")
                        handlerRef.get()?.onAdError(-1, "onNativeExpressAdLoad is null")
                        return
                    }
                    if (ads.isEmpty()) {
                        SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad is empty")
                        handlerRef.get()?.onAdError(-1, "onNativeExpressAdLoad is empty")
                        return
                    }
                    // Stale banners are destroyed before the new one is added, so the list holds
                    // at most the rendered banner and this one.
                    removeStaleAds()
                    // The slot asks for one ad, and only the first element is used.
                    expressAds.add(ads[0])
                    // A dislike choice reaches the listener as onAdFailure with the chosen
                    // position and value.
                    ads[0].setDislikeCallback(client.readerView?.activity, object : AbsDislikeCallback() {
                        @Throws(JSONException::class)
                        override fun onSelected(position: Int, value: String, enforce: Boolean) {
                            super.onSelected(position, value, enforce)
                            handlerRef.get()?.onAdFailure(position, value)
                        }
                    })
                    val interactionListener = object : TTNativeExpressAd.ExpressAdInteractionListener {
                        // A click maps to onAdStart and a show to onAdStop.
                        override fun onAdClicked(view: View?, type: Int) {
                            SdkLogger.logInfo("NovelSdk.ad.AdManager", "banner ad is onAdClicked")
                            handlerRef.get()?.onAdStart()
                        }

                        override fun onAdShow(view: View?, type: Int) {
                            SdkLogger.logInfo("NovelSdk.ad.AdManager", "banner ad is onAdShow")
                            handlerRef.get()?.onAdStop()
                        }

                        override fun onRenderFail(view: View?, msg: String, code: Int) {
                            SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad $code onRenderFail:$msg")
                            handlerRef.get()?.onAdError(code, "onNativeExpressAdLoad onRenderFail:$msg")
                        }

                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            SdkLogger.logInfo("NovelSdk.ad.AdManager", "banner ad is onRenderSuccess $width,$height")
                            handlerRef.get()?.onAdLayout(view, width, height)
                            // bannerAd changes only after a successful render, so a banner that
                            // fails to render is destroyed by the next load's pruning.
                            bannerAd = ads[0]
                        }
                    }
                    ads[0].setExpressInteractionListener(interactionListener)
                    ads[0].render()
                }

                override fun onError(code: Int, msg: String) {
                    SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad $code error:$msg")
                    handlerRef.get()?.onAdError(code, "onNativeExpressAdLoad error:$msg")
                }

            })
        } ?: run {
            // Without a loader (before init), the listener gets no callback at all.
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "loadBannerAd error: ttAdNative = null")
        }
    }
    /**
     * Keeps one page ad in stock for the chapter ad pages: when shownAds is empty and no request is in flight
     * (preAdLoading), one native express ad the size of the screen is asked for through preAdListener, which wraps
     * it, starts its render and adds it to shownAds.
     */
    fun stockPageAd() {
        if (preAdLoading || shownAds.isNotEmpty()) {
            return
        }
        // Set before the load, so a second call during the request returns early.
        preAdLoading = true
        // Screen width and height in dp, so the page ad is asked for at full-screen size.
        val width = ReaderAdHelper.pxToDp(client.context, ReaderAdHelper.getScreenWidth(client.context).toFloat())
        val height = ReaderAdHelper.pxToDp(client.context, ReaderAdHelper.getScreenHeight(client.context).toFloat())
        val adSlot: AdSlot = AdSlot.Builder()
            .setUserData(buildUserData(false))
            .setAdCount(1)
            .setCodeId(preAdCodeId)
            .setExpressViewAcceptedSize(width, height)
            .build()
        // Without a loader the flag is reset at once, so a call after init can try again.
        adNative?.loadNativeExpressAd(adSlot, preAdListener) ?: run {
            preAdLoading = false
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "loadPageAd error: ttAdNative = null")
        }
    }

    /** The next page ad in stock, or null when none has loaded yet. */
    fun takePageAd(): NovelAdData? = shownAds.poll()

    /**
     * Loads and shows a rewarded video for activity. It starts the 15 s timeout and stamps
     * adShowTime. The load callback then cancels the timeout on activity's UI thread and either
     * shows the video with rewardListener or toasts the error code.
     */
    fun startExcitingVideo(activity: Activity, rewardListener: TTRewardVideoAd.RewardAdInteractionListener) {
        // Returns without loading while a request is in flight: adShowTime is set when a load starts
        // and reset to 0 by its callbacks, so a positive adShowTime under 15000 ms old is a pending
        // request. (The guard read startTime, a constant 0, and compared the other way round, so it
        // never fired.)
        if (adShowTime > 0 && SystemClock.elapsedRealtime() - adShowTime < 15 * 1000) {
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "startExcitingVideo ignore because now requesting exciting ad")
            return
        }
        // One unit of reward under the name shown. Orientation 1 and the express size are passed
        // in pixels here, unlike the banner's dp sizes.
        val adSlot: AdSlot = AdSlot.Builder()
            .setSupportDeepLink(true)
            .setRewardName("免广告")
            .setUserData(buildUserData(false))
            .setRewardAmount(1)
            .setCodeId(excitingAdCodeId)
            .setUserID(SdkRuntime.getInstance().getPreferenceStore().getUserId())
            .setOrientation(1)
            .setExpressViewAcceptedSize(ReaderAdHelper.getScreenWidth(client.context).toFloat(), ReaderAdHelper.getScreenHeight(client.context).toFloat())
            .build()

        adNative?.let {
            SdkLogger.logWarning("NovelSdk.ad.AdManager", "startExcitingVideo")
            // The timer and the stamp are set only when a loader exists, so a missing loader never
            // blocks the next attempt.
            startAdTimeout()
            adShowTime = SystemClock.elapsedRealtime()
            it.loadRewardVideoAd(adSlot, object : RewardVideoAdListener() {
                override fun onError(code: Int, message: String?) {
                    // The timeout cancel and the toast run on the activity that asked. (They ran
                    // only when client.context was an Activity, so the spinner could stay.)
                    activity.let {
                        if (it is Activity) {
                            it.runOnUiThread(object : Runnable {
                                override fun run() {
                                    cancelAdTimeout()
                                    ToastUtils.showToast(client.context, "请求广告失败，请稍后重试：$code")
                                }
                            })
                        }
                    }
                    // Reset on the callback's own thread right away, so a retry is allowed as soon
                    // as the error arrives.
                    adShowTime = 0
                }

                // Both cached callbacks only clear the in-flight mark; showing happens in
                // onRewardVideoAdLoad.
                override fun onRewardVideoCached() {
                    SdkLogger.logWarning("AdInspireLine", "onRewardVideoCached")
                    adShowTime = 0
                }

                override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                    super.onRewardVideoCached(ad)
                    SdkLogger.logWarning("AdInspireLine", "onRewardVideoCached")
                    adShowTime = 0
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    SdkLogger.logWarning("NovelSdk.ad.AdManager", "onRewardVideoAdLoad")
                    rewardVideoAd = ad
                    // On the activity that asked, which also shows the video (see onError).
                    activity.let {
                        if (it is Activity) {
                            it.runOnUiThread(object : Runnable {
                                override fun run() {
                                    cancelAdTimeout()
                                    rewardVideoAd?.setRewardAdInteractionListener(rewardListener)
                                    // The field is read when the runnable runs, so a newer load
                                    // finishing in between would have its ad shown instead.
                                    rewardVideoAd?.showRewardVideoAd(activity)
                                }
                            })
                        }
                    }
                    adShowTime = 0
                }

            })
        } ?: SdkLogger.logDebug("NovelSdk.ad.AdManager", "startExcitingVideo but not native ad")
    }

    // Destroys every cached banner except the one that is currently rendered.
    private fun removeStaleAds() {
        // Iterates over a copy because expressAds is cleared and refilled during the loop.
        val cachedAdList = ArrayList(expressAds)
        expressAds.clear()
        for (item in cachedAdList) {
            // When bannerAd is null, every cached banner is destroyed.
            if (item != bannerAd) {
                item.destroy()
            } else {
                expressAds.add(item)
            }
        }
    }

    /**
     * The base onDestroy first releases the page ads and the timeout. After that, every banner,
     * including the one on screen, is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (item in ArrayList(expressAds)) {
            item.destroy()
        }
        expressAds.clear()
    }
    /**
     * Clears preAdLoading on both outcomes. requestCode is never reassigned, so reports always carry
     * 0.
     */
    private inner class PreAdListener : TTAdNative.NativeExpressAdListener {
        private var requestCode = 0
        override fun onError(code: Int, msg: String?) {
            preAdLoading = false
            reportAdDisplay(requestCode, 0, false, "show_front")
        }

        /**
         * Each returned ad is wrapped with the pre-ad tag, bound to the reader's activity and
         * stocked. A null list is not reported.
         */
        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            preAdLoading = false
            ads?.let {
                for (ad in it) {
                    val adData = ExpressAdData(ad, AdConfig.PRE_AD_TAG, client)
                    adData.onBindActivity(client.readerView?.activity, client)
                    shownAds.add(adData)
                }
                reportAdDisplay(requestCode, ads.size, true, "show_front")
            }
        }

    }

    /**
     * Mirrors PreAdListener for mid-chapter ads. It clears ready instead of preAdLoading, fills
     * pendingAds and reports as "show_middle".
     */
    private inner class MidAdListener : TTAdNative.NativeExpressAdListener {
        private var requestCode = 0
        override fun onError(code: Int, msg: String?) {
            ready = false
            reportAdDisplay(requestCode, 0, false, "show_middle")
        }

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            ready = false
            ads?.let {
                for (ad in it) {
                    val adData = ExpressAdData(ad, AdConfig.MID_AD_TAG, client)
                    adData.onBindActivity(client.readerView?.activity, client)
                    pendingAds.add(adData)
                }
                reportAdDisplay(requestCode, ads.size, true, "show_middle")
            }
        }

    }

    private val midAdListener = MidAdListener()

    /**
     * One instance per manager, shared by every stockPageAd call.
     */
    private val preAdListener = PreAdListener()
}

/**
 * The ad manager for the "Vf" variant of the ad SDK, which create picks when that SDK is present
 * (AlternateExcitingAdLine asks for it by name). It does what DefaultAdManager does, through the Vf loader:
 * the bottom banner, and the rewarded video with the same "already requesting" guard and timeout.
 */
class AlternateAdManager : BaseAdManager() {
    /**
     * Built in init from client.context. Until then it is null, and the load paths only log.
     */
    private var vfNative: TTVfNative? = null
    private var bannerAd: TTNtExpressObject? = null
    private val expressAds = mutableListOf<TTNtExpressObject>()

    /**
     * Unlike DefaultAdManager, init does not stock a page ad.
     */
    override fun init() {
        freeAdMonitor = FreeAdMonitor(client.context)
        vfNative = TTVfSdk.getVfManager().createVfNative(client.context)
    }

    /**
     * Same banner flow as DefaultAdManager, with no logging on the callback paths.
     */
    override fun handleAdRequest(handler: AdActionHandler) {
        if (isDestroy) {
            SdkLogger.logDebug("NovelSdk.ad.AlternateAdManager", "banner req illegal because isDestroy")
            return
        }
        val handlerRef = WeakReference(handler)
        val widthFloat = ReaderAdHelper.pxToDp(client.context, ReaderAdHelper.getScreenWidth(client.context).toFloat())
        val slot = VfSlot.Builder()
            .setUserData(buildUserData(false))
            .setAdCount(1)
            .setCodeId(bannerAdCodeId)
            .setImageAcceptedSize(0, 0)
            .setExpressViewAcceptedSize(widthFloat, widthFloat * 0.15f)
            .build()
        vfNative?.loadBnExpressVb(slot, object : TTVfNative.NtExpressVfListener {
            override fun onNtExpressVnLoad(ads: MutableList<TTNtExpressObject>?) {
                // A result that arrives after destroy is dropped without a callback.
                if (isDestroy) {
                    return
                }
                // A null list and an empty list both produce one error with code -1.
                if (ads == null || ads.isEmpty()) {
                    handlerRef.get()?.onAdError(-1, "banner ad is empty")
                    return
                }
                // Keeps only the shown banner and the new one, as DefaultAdManager does.
                for (item in ArrayList(expressAds)) {
                    if (item != bannerAd) {
                        item.destroy()
                        expressAds.remove(item)
                    }
                }
                val ad = ads[0]
                expressAds.add(ad)
                // Only onSelected reaches the handler; onShow and onCancel do nothing.
                ad.setDislikeCallback(client.readerView?.activity, object : TTVfDislike.DislikeInteractionCallback {
                    override fun onShow() {
                    }

                    override fun onSelected(position: Int, value: String, enforce: Boolean) {
                        handlerRef.get()?.onAdFailure(position, value)
                    }

                    override fun onCancel() {
                    }
                })
                ad.setExpressInteractionListener(object : TTNtExpressObject.NtInteractionListener {
                    override fun onClicked(view: View?, type: Int) {
                        handlerRef.get()?.onAdStart()
                    }

                    override fun onShow(view: View?, type: Int) {
                        handlerRef.get()?.onAdStop()
                    }

                    override fun onRenderFail(view: View?, msg: String, code: Int) {
                        handlerRef.get()?.onAdError(code, "banner ad onRenderFail:$msg")
                    }

                    override fun onRenderSuccess(view: View, width: Float, height: Float) {
                        handlerRef.get()?.onAdLayout(view, width, height)
                        // As in DefaultAdManager, only a rendered banner survives the next
                        // pruning.
                        bannerAd = ad
                    }
                })
                ad.render()
            }

            override fun onError(code: Int, msg: String) {
                handlerRef.get()?.onAdError(code, "banner ad error:$msg")
            }
        }) ?: SdkLogger.logDebug("NovelSdk.ad.AlternateAdManager", "loadBannerAd error: vfNative = null")
    }

    /**
     * The loaded video is used inside the lambda and is not kept in a field.
     */
    fun startExcitingVideo(activity: Activity, listener: TTRdVideoObject.RdVrInteractionListener) {
        // Skips while a request under 15 s old is in flight, as DefaultAdManager does.
        if (adShowTime > 0 && SystemClock.elapsedRealtime() - adShowTime < 15 * 1000) {
            SdkLogger.logDebug("NovelSdk.ad.AlternateAdManager", "startExcitingVideo ignore because now requesting exciting ad")
            return
        }
        val slot = VfSlot.Builder()
            .setSupportDeepLink(true)
            .setRewardName("免广告")
            .setUserData(buildUserData(false))
            .setRewardAmount(1)
            .setCodeId(excitingAdCodeId)
            .setUserID(SdkRuntime.getInstance().getPreferenceStore().getUserId())
            .setOrientation(1)
            .setExpressViewAcceptedSize(ReaderAdHelper.getScreenWidth(client.context).toFloat(), ReaderAdHelper.getScreenHeight(client.context).toFloat())
            .build()
        vfNative?.let {
            startAdTimeout()
            adShowTime = SystemClock.elapsedRealtime()
            it.loadRdVideoVr(slot, object : RewardVideoAdapter() {
                override fun onError(code: Int, message: String?) {
                    // The UI work goes to activity's thread, while adShowTime is cleared on the
                    // callback thread.
                    activity.runOnUiThread {
                        cancelAdTimeout()
                        ToastUtils.showToast(client.context, "请求广告失败，请稍后重试：$code")
                    }
                    adShowTime = 0
                }

                override fun onRdVideoVrLoad(ad: TTRdVideoObject) {
                    activity.runOnUiThread {
                        cancelAdTimeout()
                        ad.setRdVrInteractionListener(listener)
                        ad.showRdVideoVr(activity)
                    }
                    adShowTime = 0
                }

                // Caching only clears the in-flight mark.
                override fun onRdVideoCached() {
                    adShowTime = 0
                }
            })
        } ?: SdkLogger.logDebug("NovelSdk.ad.AlternateAdManager", "startExcitingVideo but not native ad")
    }

    /**
     * Destroys every banner after the base release, including the one on screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (item in ArrayList(expressAds)) {
            item.destroy()
        }
        expressAds.clear()
    }
}
