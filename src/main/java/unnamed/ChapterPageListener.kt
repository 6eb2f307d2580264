/*
 * On each page change, when the new page is the book cover page, registers BookCoverUtils' AB info
 * callback and flags the cover as shown; null pages are ignored.
 */
package unnamed

import com.belnevio.reader.lib.model.PageData
import org.json.JSONException

class ChapterPageListener(private val client: ReaderClientWrapper) : FlowListener() {

    @Throws(JSONException::class)
    override fun onPageChanged(data: PageData?, changeType: ReaderEvents.ChangeType?) {
        super.onPageChanged(data, changeType)
        if (data == null) {
            return
        }
        if (BookCoverUtils.isCoverPage(client, data)) {
            BookCoverUtils.registerAbInfoCallback()
            BookCoverUtils.shown = true
        }
    }

}
