package unnamed

/**
 * A second no-op Runnable; running it has no effect at all.
 */
object IdleRunnableSecond : Runnable {
    override fun run() {}
}
