/*
 * A reader line that shows the book's cover page as a real view. Construction schedules, on the UI
 * thread of a NovelReaderActivity, binding of the client's NovelInfo into a lazily created
 * BookCoverLayout. Until that runs, or when the context is another type, the view is null. Height
 * and rendering go through that view, so without it the line measures 0 and draws nothing.
 */
package unnamed

import android.content.Context
import android.view.View
import com.bytedance.novel.data.item.NovelInfo
import com.bytedance.novel.reader.page.view.BookCoverLayout
import com.bytedance.novel.view.NovelReaderActivity
import com.belnevio.reader.lib.model.AbsLine

class BookCoverLine(
    private val bookId: String?,
    private val chapterId: String?,
    context: Context?,
    readerClient: ReaderClient?,
) : AbsLine() {

    private var coverLayout: BookCoverLayout? = null // 封面页
    private var novelInfo: NovelInfo? = null

    companion object {
        private val TAG = SdkLogger.buildTag("BookCoverLine")
    }

    init {
        if (context is NovelReaderActivity) {
            context.runOnUiThread {
                bindBookInfo(context, readerClient)
            }
        }
    }

    private fun bindBookInfo(context: Context?, readerClient: ReaderClient?) {
        // Other client types leave novelInfo as it was, null on the first bind, which makes
        // showCover return early.
        if (readerClient is ReaderClientWrapper) {
            this.novelInfo = readerClient.novelInfo
        }

        showCover(novelInfo, context, readerClient)
    }

    private fun showCover(
        novelInfo: NovelInfo?,
        context: Context?,
        readerClient: ReaderClient?
    ) {
       // Without novel info, a context or a client, no layout is created or bound.
       val info = novelInfo ?: run {
           return@showCover
       }
       if (context == null || readerClient == null) {
           return
       }

       if (this.coverLayout == null) {
           // 创建封面页
           SdkLogger.logWarning(TAG, "create book cover layout")
           this.coverLayout = BookCoverLayout(context)
       }

        this.coverLayout?.bind(readerClient, info)
    }

    override fun getView(): View? {
        return coverLayout
    }

    override fun getMeasuredHeight(): Float {
        return view?.let {
            // Measures on demand only while no positive height is recorded, for example a fresh
            // unattached layout that still reports 0.
            if (it.measuredHeight <= 0) {
                ViewLayoutUtils.measureView(it)
            }
            it.measuredHeight.toFloat()
        } ?: 0f
    }

    override fun render(args: ReaderViewHost) {
        val childView = view ?: return
        ViewLayoutUtils.attachView(args.parent, childView, rectF)
    }
}
