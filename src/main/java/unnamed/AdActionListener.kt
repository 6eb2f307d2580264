/*
 * A one-method callback whose meaning is set by whoever calls onAction.
 */
package unnamed

/**
 * An ad line that re-draws itself when the reader's theme changes (WeakBannerObserver calls it).
 */
interface AdActionListener {
    fun onAction()
}
