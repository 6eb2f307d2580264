/*
 * Base class for reader flow callbacks. Every method is a no-op, so subclasses override only the
 * events they need. FlowController delivers onChapterChanged before onPageChanged when a page
 * starts a new chapter.
 */
package unnamed

import com.belnevio.reader.lib.model.PageData
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

abstract class FlowListener {
    open fun onReset() {

    }

    /**
     * 翻页，无论什么原因
     */
    @Throws(JSONException::class)
    open fun onPageChanged(data: PageData?, changeType: ReaderEvents.ChangeType?) {
    }

    /**
     * 切换到新的章节
     */
    open fun onChapterChanged(currentData: PageData, oldChapterId: String, changeType: ReaderEvents.ChangeType?) {
    }

    open fun onPagingProcessorsReady(pagingProcessorList: ArrayList<Pager>) {
    }

    open fun onConfigChanged(config: JSONObject) {
    }

    open fun onEnter() {

    }

    open fun onExit() {

    }

    open fun onAttachClient(client: ReaderClientWrapper) {

    }
}
