/*
 * Extends the reader page manager to build three page layouts that share the client's page
 * decorator and background color, and to add logging and reporting around page binding. bindPage
 * tags page changes and logs a stack trace when a page arrives empty. It then hands the page to
 * the superclass, forwards it to a lazily fetched FlowController and reports a novel_sdk_show_page
 * event with a page type code. release disposes any still-running load task after the superclass
 * has released.
 */
package unnamed

import android.content.Context
import com.bytedance.novel.reader.PageViewLayoutPlus
import com.belnevio.reader.lib.model.ClearArgs
import com.belnevio.reader.lib.model.DataResult
import com.belnevio.reader.lib.model.PageData
import com.belnevio.reader.lib.widget.PageViewLayout
import io.reactivex.Single
import org.json.JSONObject

class AudioMonitorFrameController(
    private var readerOpenMonitor: LaunchTimer
) : ReaderPageManager() {
    private val logTag = "AudioMonitorNovelFrameController"
    private lateinit var flowController: FlowController
    fun paginateChapter(chapterId: String) {
        removeChapterCache(chapterId)
    }

    override fun clear(args: ClearArgs) {
        super.clear(args)
    }

    override fun createLayouts(context: Context): Array<PageViewLayout> {
        // Three layouts are made up front, and each gets the same page decorator and background
        // color.
        val layouts = Array<PageViewLayout>(3) { PageViewLayoutPlus(context) }
        for (layout in layouts) {
            layout.setDrawHelper(readerClient.getPageDecorator())
            layout.setBackgroundColor(settings.getBackgroundColor())
        }
        return layouts
    }

    fun fetchChapterData(tag: String) {
        Thread.currentThread().stackTrace.forEach {
        }
    }
    override fun bindPage(data: PageData?, changeType: ReaderEvents.ChangeType?) {
        if (changeType == ReaderEvents.ChangeType.TYPE_PAGE_CHANGE && data != null) {
            // Only binds caused by a page change that carry data get the reader_lib_source tag set
            // to 0.
            data.setTag("reader_lib_source", 0)
        }
        // A null page, a null name or a page with no lines logs the current stack trace at warning
        // level, so the caller of the empty bind can be traced; binding still goes on.
        if (data == null || data.name == null || data.lineList.size == 0) {
            Thread.currentThread().stackTrace.forEach {
                SdkLogger.logWarning("AudioMonitor", "${it.className}.${it.methodName}")
            }
        }
        SdkLogger.logWarning("AudioMonitor", "[setCurrentData] $changeType # $data")
        super.bindPage(data, changeType)
        // flowController is lateinit and is fetched from the client on the first bind; reading it
        // before that would throw.
        if (!this::flowController.isInitialized) {
            flowController = readerClient.getManager(FlowController::class.java)
        }
        flowController.dispatchPageChanged(data, changeType)
        // Type codes are -1 for a null or empty page, 1 when prevPage is an ad page, 3 when the
        // page holds a PurchaseLine, and otherwise 0. The ad check wins over the purchase check: a
        // page with a PurchaseLine after a non-ad page reports 3.
        var pageType = 0
        if (data == null || data.lineList.isEmpty()) {
            pageType = -1
        } else {
            if (ReaderAdHelper.isAdPage(prevPage)) {
                pageType = 1
            } else {
                for (line in data.lineList) {
                    if (line is PurchaseLine) {
                        pageType = 3
                        break
                    }
                }
            }
        }
        EventReporter.reportCodeFor(
            readerClient,
            "novel_sdk_show_page",
            pageType,
            JSONObject().put("msg", if (data != null && data.lineList.isNotEmpty()) "normal page" else "empty page")
        )
    }
    override fun refreshViews() {
        super.refreshViews()
    }

    override fun loadPageResult(data: PageData?): Single<DataResult<PageData>> {
        fetchChapterData("createLoadingTask $data")
        return super.loadPageResult(data)
    }

    override fun release() {
        super.release()
        // This runs after super.release; a task that is already disposed is left alone and nothing
        // is logged.
        loadTask?.let {
            if (!it.isDisposed) {
                it.dispose()
                SdkLogger.logDebug(logTag, "cancel loading task")
            }
        }
    }
}
