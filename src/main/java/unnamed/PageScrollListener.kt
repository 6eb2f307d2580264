/*
 * Single-method callback; it carries no scroll offset or direction.
 */
package unnamed

/**
 * Told while the reader's pages are being scrolled by a touch.
 */
interface PageScrollListener {
    fun onPageScroll()
}
