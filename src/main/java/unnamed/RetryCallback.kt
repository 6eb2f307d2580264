package unnamed

/**
 * Single-method callback interface whose onRetry takes no arguments.
 */
interface RetryCallback {
    fun onRetry()
}
