/*
 * Routes SDK messages to SdkLogger at debug level. The logError that takes a code also reports an
 * event through EventReporter, with the message under "msg2" and the code under "code".
 */
package unnamed

import org.json.JSONObject

object NovelLogger {
    /**
     * Exposes the object itself as a static field for Java callers.
     */
    @JvmField
    val instance = this

    internal fun logAssert(msg: String) {
        log(msg = msg, tag = "NovelSdk.AssertUtils")
    }

    fun log(tag: String, msg: String) {
        SdkLogger.logDebug(tag, msg)
    }

    fun logError(tag: String, code: Int, msg: String) {
        // The log tag gets the "NovelSdk." prefix, while the reported event uses the raw tag.
        SdkLogger.logDebug("NovelSdk.$tag", msg)
        EventReporter.reportEvent(
            tag, JSONObject().put("msg2",msg).put("code",code), JSONObject()
        )
    }

    fun logError(msg: String) {
        SdkLogger.logDebug("NovelSdk.NovelLogger", msg)
    }
}
