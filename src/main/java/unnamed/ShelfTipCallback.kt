/*
 * Declares the tip's lifecycle: start with an optional reader client, stop, resetTimer for the
 * countdown, and onClose once the tip is hidden.
 */
package unnamed

/**
 * The shelf tip's presenter (ShelfTipTimer): when the tip shows, its countdown, and what follows
 * a close.
 */
interface ShelfTipCallback {
    fun start(readerClient: ReaderClient?)

    fun stop()

    fun resetTimer()

    /**
     * The tip has been hidden. It must not hide the tip again: hide() is what calls it.
     */
    fun onClose()
}
