/*
 * Rx error consumer that only logs the throwable's message at debug level.
 */
package unnamed

import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        SdkLogger.logDebug("NovelSdk.CustomReaderMenuDialog", e.message)
    }
}
