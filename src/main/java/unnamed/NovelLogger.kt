package unnamed

import org.json.JSONObject

object NovelLogger {
    internal fun logAssert(msg: String) {
        log(msg = msg, tag = "NovelSdk.AssertUtils")
    }

    internal fun log(tag: String, msg: String) {
        SdkLog.logDebug(tag, msg)
    }

    /**
     * Logs locally under a "NovelSdk." prefix, but reports the event under the bare tag with msg2
     * and code.
     */
    internal fun logError(tag: String, code: Int, msg: String) {
        SdkLog.logDebug("NovelSdk.$tag", msg)
        EventReporter.reportEvent(
            tag, JSONObject().put("msg2",msg).put("code",code), JSONObject()
        )
    }
}
