package unnamed

/**
 * Connect, read and write timeouts carried by NetworkRequest.config.
 */
data class RequestConfig constructor(
        val connectTime: Long,
        val readTime: Long,
        val writeTime: Long
)
