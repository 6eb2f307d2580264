/*
 * Receives tagged info, warning and debug messages, where a message may be null.
 */
package unnamed

interface LogSink {
    fun logInfo(tag: String, message: String?)
    fun logWarn(tag: String, message: String?)
    fun logDebug(tag: String, message: String?)
}
