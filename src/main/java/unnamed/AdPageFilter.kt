/*
 * Accepts a page as soon as any of its lines implements AdFrame; a page with no lines is rejected.
 */
package unnamed

import com.belnevio.reader.lib.model.PageData

/**
 * The PageFilter ReaderAdHelper.isAdPage asks: a page is an ad page when one of its lines shows a native ad.
 */
class AdPageFilter : PageFilter {
    override fun accept(item: PageData): Boolean {
        return item.lineList.any { it is AdFrame }
    }
}
