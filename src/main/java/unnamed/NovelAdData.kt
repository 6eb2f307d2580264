/*
 * Base for one loaded reader ad. It holds the ad's view, size, render and attach flags and its
 * chapter. The reader client is kept through a weak reference, so a held ad does not keep the
 * client alive. attachToContainer puts the view into a container, scaled to fit. Subclasses supply
 * readiness, release and content type, and call the protected report methods. Those send show,
 * click and feedback events with the book and group IDs and "show_front" or "show_middle"
 * according to adType.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.novel.ad.AdConfig
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 广告数据
 */
abstract class NovelAdData(adType: String, client: ReaderClientWrapper) {

    companion object {
        private const val LOG_TAG = "NovelSdk.ad.NovelAdData"
    }

    val adType = adType
    val clientRef: WeakReference<ReaderClientWrapper> = WeakReference(client)
    var renderState = 0
    var adFrame: AdFrame? = null
    var attached = false
    var containerAttached = false
    var adView: View? = null
    var adWidth: Float = 0f
    var adHeight: Float = 0f
    var container: ViewGroup? = null
    var chapterInfo: NovelChapterDetailInfo? = null
    var shownAt: Long = 0

    open fun onBindActivity(activity: Activity?, client: ReaderClientWrapper) {}
    abstract fun isAdReady(): Boolean

    /**
     * Empties the container first, so it holds at most this ad. For a ready ad with width w, the
     * factor is (w-48)/w; for example, 600 gives 0.92. If the ad's width-to-height ratio is below
     * the screen width divided by the height left, the factor becomes (h-100)/h instead; for
     * example, h = 1000 gives 0.9. An ad that is not ready or has zero width is scaled to 0.99.
     * Returns false when there is no view.
     */
    fun attachToContainer(container: ViewGroup): Boolean {
        SdkLogger.logInfo(LOG_TAG, "attachContainer ")
        this.container = container
        this.container!!.removeAllViews()
        val customAdWidth = adWidth
        // 根据屏幕可用区域缩放广告视图
        if (isAdReady() && customAdWidth != 0f) {
            var factor = ((customAdWidth - 48) / customAdWidth)
            var adViewFactor = ReaderAdHelper.getScreenWidth(this.container!!.context) * 1.0f
            // The height left is the screen height minus the custom view's measured height, or the
            // whole screen height when there is no reader view or custom view.
            var customViewHeight = clientRef.get()?.readerView?.getReaderCustomView()?.let {
                ReaderAdHelper.getScreenHeight(this.container!!.context).toFloat() - it.getMeasureHeight()
            } ?: ReaderAdHelper.getScreenHeight(this.container!!.context).toFloat()
            var finalFactor = adViewFactor / customViewHeight
            if ((adWidth * 1.0) / adHeight < finalFactor) {
                factor = (adHeight - 100) / adHeight
            }
            adView?.scaleX = factor
            adView?.scaleY = factor
        } else {
            adView?.scaleX = 0.99f
            adView?.scaleY = 0.99f
        }
        return if (adView != null) {
            this.container!!.addView(adView)
            true
        } else {
            SdkLogger.logInfo(LOG_TAG, "attachContainer error adView is null")
            false
        }
    }

    fun hasAdView(): Boolean {
        return adView != null
    }

    abstract fun release()

    protected fun reportShow() {
        val param = JSONObject()
        // novel_id and book_id carry the same ID. Both are left out when the client or its novel
        // info is gone.
        clientRef.get()?.novelInfo?.let {
            param.put("novel_id", it.getBookId())
            param.put("book_id", it.getBookId())
        }

        clientRef.get()?.getCurrentGroupId()?.let {
            param.put("group_id", it)
        }

        // Any adType other than the pre-ad tag counts as middle.
        val adPosition = if (adType == AdConfig.PRE_AD_TAG) "show_front" else "show_middle"
        param.put("category_name", "novel_channel")
        param.put("ad_position", adPosition)
        param.put("ad_type", "show")
        param.put("content_type", getContentType())
        param.put("is_novel", "1")
        param.put("is_novel_reader", "1")
        SdkRuntime.getInstance().getEventReporter().onMessage("show_novel_ad", param)
    }

    protected fun reportClick() {
        val param = JSONObject()
        clientRef.get()?.novelInfo?.let {
            param.put("novel_id", it.getBookId())
            param.put("book_id", it.getBookId())
        }

        clientRef.get()?.getCurrentGroupId()?.let {
            param.put("group_id", it)
        }
        val adPosition = if (adType == AdConfig.PRE_AD_TAG) "show_front" else "show_middle"
        param.put("category_name", "novel_channel")
        param.put("ad_position", adPosition)
        param.put("ad_type", "show")
        param.put("content_type", getContentType())
        param.put("is_novel", "1")
        param.put("is_novel_reader", "1")
        // Same fields as the show event, plus clicked_content "other".
        param.put("clicked_content", "other")
        SdkRuntime.getInstance().getEventReporter().onMessage("click_novel_ad", param)
    }

    protected fun reportFeedback(filterId: Int, filterWords: String) {
        val param = JSONObject()
        clientRef.get()?.novelInfo?.let {
            param.put("novel_id", it.getBookId())
            param.put("book_id", it.getBookId())
        }

        clientRef.get()?.getCurrentGroupId()?.let {
            param.put("group_id", it)
        }
        val adPosition = if (adType == AdConfig.PRE_AD_TAG) "show_front" else "show_middle"
        param.put("category_name", "novel_channel")
        param.put("ad_position", adPosition)
        param.put("ad_type", "show")
        param.put("content_type", getContentType())
        param.put("is_novel", "1")
        param.put("is_novel_reader", "1")
        // Same fields as the show event, with the chosen feedback words sent as clicked_content.
        param.put("clicked_content", filterWords)
        SdkRuntime.getInstance().getEventReporter().onMessage("feedback_page_click", param)
    }

    abstract fun getContentType(): String
}
