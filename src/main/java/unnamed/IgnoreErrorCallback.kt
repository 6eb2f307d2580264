package unnamed

/**
 * Stream errors are dropped, so the success callback never runs for them.
 */
object IgnoreErrorCallback : ResultConsumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
