/*
 * Logging facade that forwards debug, info and warning messages to the logger of the current
 * SdkRuntime. Messages are dropped silently when there is no runtime or no logger.
 */
package unnamed

import android.util.Log

/**
 * SDK 日志封装
 */
internal object SdkLogger {
    @Suppress("UNUSED_PARAMETER")
    fun logPlaceholder(tag: String, msg: String) {
    }

    private var logLevel = Log.ERROR

    /**
     * For example, "Reader" becomes "NovelSdk.Reader".
     */
    fun buildTag(tag: String): String {
        return "NovelSdk.$tag"
    }

    fun logDebug(tag: String, msg: String?) {
        SdkRuntime.getInstance()?.logger?.logDebug(tag, msg)
    }

    fun logInfo(tag: String, msg: String?) {
        SdkRuntime.getInstance()?.logger?.logInfo(tag, msg)
    }

    fun logWarning(tag: String, msg: String?) {
        SdkRuntime.getInstance()?.logger?.logWarn(tag, msg)
    }
}
