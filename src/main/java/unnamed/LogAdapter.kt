/*
 * Routes info, warn and debug messages to android.util.Log with the caller's tag. A null message
 * is sent as an empty string.
 */
package unnamed

import android.util.Log

/**
 * The host's LogSink: writes to android.util.Log at the matching level.
 */
class LogAdapter : LogSink {
    override fun logInfo(tag: String, message: String?) {
        Log.i(tag, message ?: "")
    }

    override fun logWarn(tag: String, message: String?) {
        Log.w(tag, message ?: "")
    }

    override fun logDebug(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }
}
