package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 广告管理类（抽象基类）
 */
internal abstract class AdManager : BaseManager() {

    companion object {
        /**
         * Picks AlternateAdManager when the ad SDK is present and DefaultAdManager otherwise.
         * Either way the instance comes from client.getManager, not from a new construction.
         */
        fun create(client: NovelClient): AdManager {
            return if (AdSdkChecker.isAdSdkPresent()) {
                client.getManager(AlternateAdManager::class.java)
            } else {
                client.getManager(DefaultAdManager::class.java)
            }
        }
    }

    val pendingAds: java.util.LinkedList<NovelAdData> = java.util.LinkedList<NovelAdData>()
    val shownAds: java.util.LinkedList<NovelAdData> = java.util.LinkedList<NovelAdData>()
    val preAdCodeId: String
    val midAdCodeId: String
    val excitingAdCodeId: String
    val bannerAdCodeId: String
    var adShowTime: Long = -1
    val startTime: Long = 0
    private var lastAdTime: Long = -1
    private val loadedChapters: java.util.HashMap<String, String> = HashMap<String, String>()
    var ready = false
    private val adList = arrayListOf<NovelAdData>()
    var freeAdMonitor: FreeAdMonitor? = null
    var paused = false
    private val timeOut = 15 * 1000L
    private val timeoutHandler: Handler

    init {
        preAdCodeId = Docker.getInstance().getSdkConfig().getPreAdCodeId()
        midAdCodeId = Docker.getInstance().getSdkConfig().getMidAdCodeId()
        excitingAdCodeId = Docker.getInstance().getSdkConfig().getExcitingAdCodeId()
        bannerAdCodeId = Docker.getInstance().getSdkConfig().getBannerAdCodeId()
        // Timeouts run on the main looper. When one fires, the toast is shown first and then
        // cancelAdTimeout hides the loading indicator.
        timeoutHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                when (msg.what) {
                    MSG_AD_TIME_OUT -> {
                        ToastUtils.showToast(client.getContext(), "获取广告超时")
                        cancelAdTimeout()
                    }
                }
                return true
            }
        })
    }

    abstract fun handleAdRequest(handler: AdRequestHandler)
    fun startAdTimeout() {
        // Any pending timeout is removed first, so a restart begins a fresh 15 s window instead of
        // queueing a second message.
        timeoutHandler.removeMessages(MSG_AD_TIME_OUT)
        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIME_OUT, timeOut)
        client.getReaderView()?.showAdLoading(true)

    }

    fun cancelAdTimeout() {
        // With no pending timeout, this only hides the loading indicator.
        timeoutHandler.removeMessages(MSG_AD_TIME_OUT)
        client.getReaderView()?.showAdLoading(false)
    }

    fun reportAdDisplay(request: Int, count: Int, success: Boolean, type: String) {
        val initParaObject = client.getConfig3()?.getInitParaObject()
        val data = JSONObject()
        try {
            data.put("_event_v3", 1)
            data.put("nt", 4)
            // A null book id goes to JSONObject.put, which leaves novel_id out of the event.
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
        // The report is sent even when building the data threw, carrying whatever fields were set
        // before the failure.
        client.getManager(ReportManager::class.java).report("request_novel_display_ads", data)
    }

    fun buildUserData(isUnlockChapter: Boolean): String {

        val jsonarray = JSONArray()
        if (!TextUtils.isEmpty(AbTestManager.version)) {
            // Each entry is a name/value pair. The template's value is overwritten right after
            // parsing.
            val author_item = JSONObject("{\"name\":\"abtest_vids\",\"value\":\"\"}")
            author_item.put("value",AbTestManager.version)
            jsonarray.put(author_item)
        }
        if(!TextUtils.isEmpty(Docker.getInstance().getPreferenceStore().getContentDid())){
            val did_item = JSONObject("{\"name\":\"content_did\",\"value\":\"\"}")
            did_item.put("value",Docker.getInstance().getPreferenceStore().getContentDid())
            jsonarray.put(did_item)
        }
        // The content_request_type entry is added only for requests that are not chapter unlocks.
        // With no entries at all, the result is "[]".
        if (!isUnlockChapter) {
            val type_item = JSONObject("{\"name\":\"content_request_type\",\"value\":\"4\"}")
            type_item.put("value","4")
            jsonarray.put(type_item)
        }
        return jsonarray.toString()
    }

    fun isChapterLoaded(chapterId: String, positionInChapter: Int): Boolean {
        // The key joins the chapter id and the position, e.g. "c12" and 3 give "c12_3". So the
        // same chapter is tracked separately at each position.
        val chapterKey = "${chapterId}_${positionInChapter}"
        if (loadedChapters.get(chapterKey) != null) {
            return true
        }
        return false
    }

    fun markChapterLoaded(chapterId: String, positionInChapter: Int) {
        val chapterKey = "${chapterId}_${positionInChapter}"
        loadedChapters.put(chapterKey, chapterKey)
    }

    fun isFreeAdActive(): Boolean {
        // Returns false when there is no monitor.
        if (freeAdMonitor != null) {
            return freeAdMonitor!!.isFreeAdActive()
        }
        return false
    }

    fun getFreeAdTime(): Long {
        // Returns 0 when there is no monitor.
        if (freeAdMonitor != null) {
            return freeAdMonitor!!.getFreeAdEndTime()
        }
        return 0L
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ads in all three lists are released.
        for (ad in pendingAds) {
            ad.release()
        }
        for (ad in shownAds) ad.release()
        for (ad in adList) ad.release()
        pendingAds.clear()
        shownAds.clear()
        loadedChapters.clear()
        freeAdMonitor?.release()
    }

    fun updateAdView(freeDuration: Int) {
        // The cast requires client to be a ReaderClient, or it throws ClassCastException.
        val readerView = ReaderUtils.getReaderView(client as ReaderClient)
        val customView = readerView?.getReaderCustomView()
        //客户端自己先将免广告结束时间设置一下
        freeAdMonitor?.startFreeAd(freeDuration)
        // This runs after startFreeAd has set the new end time.
        customView?.onReset()

    }

}

private const val MSG_AD_TIME_OUT = 101
