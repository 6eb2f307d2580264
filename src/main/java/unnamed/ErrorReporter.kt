/*
 * Turns a Throwable into its toString text, writes it to the debug log, then sends it as the
 * "message" field of a monitor event. When there is no runtime instance or no event tracker, the
 * safe calls skip the monitor step and only the log line remains.
 */
package unnamed

import org.json.JSONObject

/**
 * Sends an unexpected error to the runtime's monitor (event "novel_sdk_error") and the log.
 */
object ErrorReporter {
    @JvmStatic
    fun report(e: Throwable) {
        report(e.toString())
    }

    @JvmStatic
    fun report(message: String) {
        SdkLogger.logDebug("NovelSdk.ErrorReporter", message)
        SdkRuntime.getInstance()?.eventTracker?.monitor("novel_sdk_error", JSONObject().put("message", message))
    }
}
