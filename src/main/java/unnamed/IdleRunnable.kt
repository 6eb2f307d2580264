package unnamed

/**
 * Runnable whose run does nothing, usable as a no-op callback.
 */
object IdleRunnable : Runnable {
    override fun run() {}
}
