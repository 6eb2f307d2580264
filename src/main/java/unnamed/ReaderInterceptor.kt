package unnamed

import android.content.Context
import android.text.TextUtils

import com.bytedance.novel.data.NovelDataManager
import com.belnevio.reader.lib.model.InterceptArgs
import com.belnevio.reader.lib.model.PageData

class ReaderInterceptor : InterceptPlugin(), Pager {

    private val coverList = ArrayList<ExtendedPageData>()

    override fun onAttached() {
    }

    override fun intercept(args: InterceptArgs?) {
        if (args != null) {
            val data: Array<PageData> = args.getDataArray()
            // Takes the second entry when there are at least two, otherwise the first. Its chapter
            // id is stored as both the group id and the item id.
            val pageData = data[if (1 < data.size) 1 else 0]
            if (pageData != null) {
                NovelDataManager.setCurrentChapterGroupId(pageData.getChapterId())
                NovelDataManager.setCurrentChapterItemId(pageData.getChapterId())
            }
            notifyInterceptors(args.getReaderClient(), null, null, args)
            // 回调所有 callback
            val callback = ReaderNovelModule.getInterceptCallbacksCopy()
            callback.forEach { cb ->
                cb.onIntercept(args)
            }
        }
    }

    override fun process(chain: Pager.Chain): PagingResult {
        val args = chain.args
        val result = chain.proceed(args)
        // A paid chapter that came without its text (not bought) gets one page: the purchase page.
        val chapter = args.chapter as? DefaultDataProvider.ChapterPayload
        if (result.pageList.isEmpty() && chapter != null && TextUtils.isEmpty(chapter.detailInfo.content) && !chapter.detailInfo.isFreeBook()) {
            val rect = args.readerClient.viewport.viewport
            val pages = LinePaginator.paginate(listOf(PurchaseLine(args.readerClient, chapter.detailInfo)), rect, chapter.detailInfo, null)
            PageBuilder.layoutLines(rect, pages)
            result.pageList.addAll(pages)
        }
        // A chapter with its text ends with the rewarded video tip when the book's ad config offers one.
        val excitingAd = (args.readerClient as? ReaderClientWrapper)?.novelInfo?.adConfig?.excitingAd
        if (chapter != null && excitingAd != null && !TextUtils.isEmpty(chapter.detailInfo.content) && result.pageList.isNotEmpty()) {
            val line = ExcitingVideoClickHandler()
            line.setup(args.readerClient as ReaderClientWrapper, chapter.detailInfo, excitingAd, "NovelSdk.ad.ExcitingAdLine")
            val rect = args.readerClient.viewport.viewport
            val pages = LinePaginator.paginate(result.pageList.flatMap { it.lineList } + line, rect, chapter.detailInfo, null)
            PageBuilder.layoutLines(rect, pages)
            // The text's pages split as before: each keeps the original page's tags, which the selection reads.
            pages.zip(result.pageList).forEach { (page, old) ->
                listOf(PageData.IS_ORIGINAL_PAGE, PageData.IS_ORIGINAL_LAST_PAGE).forEach { page.setTag(it, old.getTag(it)) }
            }
            result.pageList.clear()
            result.pageList.addAll(pages)
        }
        // Between chapters, when the book's ad config asks for an ad page and no ad-free time runs: a page before
        // every chapter but the book's first, with a page ad from the manager's stock (now, or when it is drawn).
        val adConfig = (args.readerClient as? ReaderClientWrapper)?.novelInfo?.adConfig
        if (chapter != null && adConfig?.pageAd != null && result.pageList.isNotEmpty()) {
            val client = args.readerClient as ReaderClientWrapper
            val manager = client.getManager(DefaultAdManager::class.java)
            if (!manager.isFreeAdActive()) {
                val order = client.indexProvider.getChapterIndex(chapter.detailInfo.itemId)
                val ad = if (order > 0) manager.takePageAd() else null
                manager.stockPageAd()
                if (order > 0) {
                    val line = ChapterAdLine(client, chapter.detailInfo, order, ad, adConfig.pageAd, adConfig.excitingAd)
                    ad?.adFrame = line
                    ad?.chapterInfo = chapter.detailInfo
                    val rect = client.viewport.viewport
                    val pages = LinePaginator.paginate(listOf(line), rect, chapter.detailInfo, null)
                    PageBuilder.layoutLines(rect, pages)
                    result.pageList.addAll(0, pages)
                    result.pageList.forEachIndexed { i, page -> page.index = i }
                }
            }
        }
        // Listeners see the result before it is rewrapped in a new PagingResult.
        notifyInterceptors(args.readerClient, result, args, null)
        return PagingResult(result.pageList)
    }

    fun notifyInterceptors(client: ReaderClient?, result: PagingResult?, source: PagingArgs?, args: InterceptArgs?) {
        val ctx = InterceptContext(client, result, source, args)
        // 回调所有 listeners
        coverList.map { it.getListener()?.shouldIntercept(ctx) }
    }

    fun attach(context: Context?, client: ReaderClient): ReaderInterceptor {
        if (context != null) {
            if (client is ReaderClientWrapper) {
                if (!client.hasNoBookId()) {
                }
            }
        }
        return this
    }
}
