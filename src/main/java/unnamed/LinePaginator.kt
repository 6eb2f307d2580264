/*
 * Splits a chapter's laid-out lines into pages that fit the given rect's height. Each page is
 * tagged with the chapter's item id, its title and a running index from 0.
 */
package unnamed

import android.graphics.Rect
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.belnevio.reader.lib.model.AbsLine
import com.belnevio.reader.lib.model.PageData
import java.util.LinkedList

object LinePaginator {
    fun paginate(
        lineList: List<AbsLine>,
        rect: Rect,
        chapterInfo: NovelChapterDetailInfo,
        lineSpacing: LineSpacingCalculator?
    ): LinkedList<PageData> {
        val list = LinkedList<PageData>()

        var currentLines = LinkedList<AbsLine>()
        var pageIndex = 0
        var cumulativeHeight = 0f

        for (line in lineList) {
            cumulativeHeight += line.totalHeight()

            // An overflowing line starts a new page as its first line, so the height restarts at
            // that line alone. The margin slack lets a line stay when only its bottom margin
            // overflows: with height 1000, a total of 980 plus a 40 line with margin 30 gives
            // 1020, not above 1030.
            if (cumulativeHeight > rect.height() + line.marginBottom) {
                list.add(
                    PageData(
                        chapterInfo.itemId,
                        pageIndex,
                        chapterInfo.title,
                        currentLines
                    )
                )
                currentLines = LinkedList()
                cumulativeHeight = line.totalHeight()
                currentLines.add(line)
                pageIndex++
            } else {
                currentLines.add(line)
            }

            // Optional extra spacing, computed from the page's remaining space, is added to the
            // running height after each line.
            if (lineSpacing != null) {
                val available = (rect.height() - cumulativeHeight).toInt()
                val extra = lineSpacing.calculateLineSpacing(pageIndex, currentLines, available)
                cumulativeHeight += extra
            }
        }

        if (currentLines.isNotEmpty()) {
            list.add(
                PageData(
                    chapterInfo.itemId,
                    pageIndex,
                    chapterInfo.title,
                    currentLines
                )
            )
        }

        return list
    }
}
