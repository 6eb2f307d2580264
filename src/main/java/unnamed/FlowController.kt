/*
 * Keeps a list of FlowListeners and passes reader events to them in registration order.
 * dispatchPageChanged works out chapter changes by comparing each page's chapter id with the last
 * one seen, so callers only report pages. onDestroy drops all listeners.
 */
package unnamed

import android.text.TextUtils
import com.belnevio.reader.lib.model.PageData
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class FlowController : BaseManager() {
    private val tag: String = "NovelSdk.FlowController"
    /**
     * Starts empty, so the first page dispatched triggers a chapter change with oldChapterId "".
     */
    private var lastChapterId: String = ""

    private var listeners = ArrayList<FlowListener>()

    /**
     * Duplicates are kept, so a listener added twice is notified twice; avoid adding listeners
     * from inside a callback, because dispatch iterates this live list.
     */
    fun addListener(listener: FlowListener) {
        listeners.add(listener)
    }

    fun dispatchConfig(config: JSONObject) {
        for (listener in listeners) {
            listener.onConfigChanged(config)
        }
    }

    @Throws(JSONException::class)
    fun dispatchPageChanged(data: PageData?, changeType: ReaderEvents.ChangeType?) {
        if (data == null) {
            SdkLogger.logDebug(tag, "onPageChange current page is empty!")
            return
        }
        SdkLogger.logWarning(tag, "onPageChange ${data.chapterId} ${changeType}")
        // The chapter change goes out before the page change and before lastChapterId is updated;
        // e.g. pages A1, A2, B1 give chapter(A,""), page A1, page A2, chapter(B,"A"), page B1.
        if (!TextUtils.equals(data.chapterId, lastChapterId)) {
            dispatchChapterChanged(data, lastChapterId, changeType)
            lastChapterId = data.chapterId
        }
        for (listener in listeners) {
            listener.onPageChanged(data, changeType)
        }
    }

    fun dispatchChapterChanged(currentData: PageData, oldChapterId: String, changeType: ReaderEvents.ChangeType?) {
        SdkLogger.logWarning(tag, "onChapterChange ${oldChapterId} to ${currentData.chapterId} ${changeType}")
        for (listener in listeners) {
            listener.onChapterChanged(currentData, oldChapterId, changeType)
        }
    }

    override fun init() {
    }

    override fun onDestroy() {
        super.onDestroy()
        listeners.clear()
    }
}
