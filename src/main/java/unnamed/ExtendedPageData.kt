package unnamed

import com.belnevio.reader.lib.model.AbsLine
import com.belnevio.reader.lib.model.PageData

/**
 * Page data that may carry a InterceptListener, which ReaderInterceptor.notifyInterceptors calls.
 */
open class ExtendedPageData protected constructor() : PageData(0, null) {
    private var listener: InterceptListener? = null

    fun getListener(): InterceptListener? {
        return listener
    }

    override fun getLineList(): List<AbsLine> {
        return super.getLineList()
    }
}
