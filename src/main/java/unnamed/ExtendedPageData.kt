package unnamed

import com.belnevio.reader.lib.model.AbsLine
import com.belnevio.reader.lib.model.PageData

/**
 * Page data that may carry a ReaderInterceptor2, which ReaderInterceptor.notifyInterceptors calls.
 */
open class ExtendedPageData protected constructor() : PageData(0, null) {
    private var listener: ReaderInterceptor2? = null

    fun getListener(): ReaderInterceptor2? {
        return listener
    }

    override fun getLineList(): List<AbsLine> {
        return super.getLineList()
    }
}
