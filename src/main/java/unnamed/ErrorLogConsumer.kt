package unnamed

/**
 * Error consumer that only logs the message at debug level and never rethrows.
 */
object ErrorLogConsumer : bpz<Throwable> {
    override fun a(e: Throwable) {
        SdkLogger.logDebug("NovelSdk.CustomReaderMenuDialog", e.message)
    }
}
