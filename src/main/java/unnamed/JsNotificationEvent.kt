package unnamed

/**
 * A notification for the web pages: [name] with its [value].
 */
data class JsNotificationEvent(val name: String, val value: String)
