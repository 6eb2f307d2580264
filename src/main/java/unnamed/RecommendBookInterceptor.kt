/*
 * A Pager step that lets the rest of the chain paginate a chapter first. For the chapter at index
 * 0 only, it rebuilds the pages with a FeedHeaderLine placed before all of the chapter's lines.
 * Those lines are re-paginated against the client's viewport and laid out, and the new pages
 * replace the old ones inside the same PagingResult.
 */
package unnamed

import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.belnevio.reader.lib.model.AbsLine
import com.belnevio.reader.lib.model.LineText
import com.belnevio.reader.lib.model.PageData
import java.util.LinkedList

/**
 * 在分页结果前插入推荐书头部行，仅对索引为 0 的章节生效
 */
class RecommendBookInterceptor(private var description: String?) : Pager {

    private val processTag = "NovelSdk.recommendBook.process"

    override fun process(chain: Pager.Chain): PagingResult {
        val pagingResult = chain.proceed(chain.args)
        val client = chain.args.readerClient as ReaderClientWrapper
        val chapter = chain.args.chapter as DefaultDataProvider.ChapterPayload
        val info = chapter.detailInfo

        // Only the chapter at index 0 gets the header; other and unknown chapters pass through
        // unchanged.
        if (client.indexProvider.getChapterIndex(info.itemId) != 0) {
            return pagingResult
        }

        SdkLogger.logWarning(processTag, "show recommend book header")

        // insertHeaderLine reads this same list, so it must run before the clear below.
        val pageList = pagingResult.pageList
        val pgList = insertHeaderLine(pageList, info, client)
        pagingResult.pageList.clear()
        pagingResult.pageList.addAll(pgList)

        return pagingResult
    }

    private fun insertHeaderLine(
        pageList: List<PageData>,
        info: NovelChapterDetailInfo,
        client: ReaderClientWrapper
    ): Collection<PageData> {
        val rect = client.viewport.viewport

        val lines = LinkedList<AbsLine>().apply {
            add(FeedHeaderLine(client, description))
        }
        pageList.forEach {
            lines.addAll(it.lineList)
        }

        // Only the first LineText with textType 1 gets a 30 dp bottom margin; return@run leaves
        // the whole block after it.
        run {
            lines.forEach { l ->
                if (l is LineText) {
                    if (l.textType == 1) {
                        l.setMarginBottom(
                            DeviceUtils.dpToPx(
                                client.context,
                                30f
                            ).toFloat()
                        )
                        return@run
                    }
                }
            }
        }

        // The header adds height, so the result can hold more pages than pageList.
        val pgList = LinePaginator.paginate(lines, rect, info, null)
        PageBuilder.layoutLines(rect, pgList)
        // The new pages hold the chapter's own lines: each keeps the tags of the page at its place (a page the
        // header pushed past the end, those of the last), which the selection reads.
        pgList.forEachIndexed { i, page ->
            val old = pageList.getOrNull(minOf(i, pageList.size - 1)) ?: return@forEachIndexed
            page.setTag(PageData.IS_ORIGINAL_PAGE, old.getTag(PageData.IS_ORIGINAL_PAGE))
            if (i == pgList.size - 1) page.setTag(PageData.IS_ORIGINAL_LAST_PAGE, pageList.last().getTag(PageData.IS_ORIGINAL_LAST_PAGE))
        }
        return pgList
    }
}
