/*
 * A page line that shows a purchase web page in place of a chapter's text. The secondary
 * constructor stores the client, its context and the chapter info. The web view is created on
 * first getView or getWebView and reused after that. showPurchase puts that view into a given
 * FrameLayout and loads the pay page with the current theme, plus common parameters when the
 * business service is registered. The visibility callbacks pass show and hide on to the web view,
 * and becoming visible reports a purchase show event.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.view.PurchaseWebView
import com.belnevio.reader.lib.model.AbsLine

import org.json.JSONObject

class PurchaseLine() : AbsLine() {

    /**
     * All four must be assigned (the constructor with the client sets them) before getView, loadUrl or the visibility callbacks. Otherwise
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: PurchaseWebView
    private lateinit var readerClient: ReaderClient
    private lateinit var context: Context
    private lateinit var chapterInfo: NovelChapterDetailInfo

    constructor(readerClient: ReaderClient, chapterInfo: NovelChapterDetailInfo) : this() {
        this.readerClient = readerClient
        this.context = readerClient.context
        this.chapterInfo = chapterInfo
    }

    override fun getView(): View {
        return getWebView()
    }

    /**
     * The line claims the full viewport height, so it fills a page by itself.
     */
    override fun getMeasuredHeight(): Float {
        return readerClient.viewport.viewport.height().toFloat()
    }

    fun getWebView(): PurchaseWebView {
        // webView is created here, not in a constructor. onVisible and onInVisible read the field
        // directly, so they need getView or getWebView to have run first.
        if (!this::webView.isInitialized) {
            webView = PurchaseWebView(context)
            // The line's rectF is passed to the web view at creation; later changes to the rect
            // are not re-applied.
            webView.setup(readerClient, this.rectF)
        }
        return webView
    }

    fun loadUrl(url: String) {
        // Chapter info is set before every load, so the page always has the chapter in use.
        getWebView().setChapterInfo(chapterInfo)
        val service = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
        if (service != null) {
            getWebView().loadPage(service.appendCommonParams(url))
        } else {
            getWebView().loadPage(url)
        }
    }

    fun attachView(topView: FrameLayout?, view: View?) {
        // Nothing happens if either view is null or the view is already a child of topView.
        // Otherwise it is detached from its old parent first, because a view can have only one
        // parent.
        if (view != null && topView != null && view.parent !== topView) {
            PageLineUtils.removeFromParent(view)
            // Existing FrameLayout params are kept; any other kind is replaced by match-parent in
            // both directions.
            val params = if (view.layoutParams is FrameLayout.LayoutParams) {
                view.layoutParams as FrameLayout.LayoutParams
            } else FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            topView.addView(view, params)
            view.requestLayout()
        }
    }

    fun showPurchase(topView: FrameLayout): PurchaseWebView {
        attachView(topView, getWebView())
        loadUrl("https://reader.example/feoffline/novel_reader/page/pay-page.html?reader_theme=" + ThemeIndexHolder.currentTheme)
        return getWebView()
    }

    override fun onInVisible() {
        super.onInVisible()
        webView.onHide()
    }

    override fun onVisible() {
        super.onVisible()
        webView.onShow()
        reportPurchaseShow(chapterInfo)
    }

    private fun reportPurchaseShow(novelChapterDetailInfo: NovelChapterDetailInfo) {
        // Assumes the client is a ReaderClientWrapper; any other client makes this cast throw
        // ClassCastException.
        val readerClientWrapper = readerClient as ReaderClientWrapper
        val config = readerClientWrapper.readerInitPara.initParaObject
        val params = JSONObject()
        val sdkConfig = SdkRuntime.getInstance().sdkConfig

        params.put("result_message", sdkConfig.getInfo().toString())
        params.put("app_name", sdkConfig.appName)
        params.put("from_channel", sdkConfig.channel)
        params.put("group_id", novelChapterDetailInfo.groupId)
        // If the index has no entry for the item id, from_item_id is null.
        params.put("from_item_id", readerClient.indexProvider.getIndexDataByName(novelChapterDetailInfo.itemId)?.id)
        params.put("is_novel", "1")
        params.put("novel_id", readerClient.bookInfoProvider?.bookData?.bookId)
        params.put("bookshelf_type", "novel")
        params.put("parent_enterfrom", config?.optString("parent_enterfrom", ""))
        params.put("enter_from", config?.optString("enter_from", ""))
        params.put("platform", novelChapterDetailInfo.novelData.platform)
        params.put("is_novel_reader", "1")
        params.put("item_id", novelChapterDetailInfo.itemId)
        params.put("parent_gid", config?.optString("parent_gid", ""))
        params.put("genre", novelChapterDetailInfo.novelData.genre)
        params.put("category_name", config?.optString("category_name"))

        readerClient.getManager(ReportManager::class.java).report("show_content_go_purchase", params)
    }

    override fun render(readerViewHost: ReaderViewHost) {

    }
}
