/*
 * Result of NetExecutor.sync; code() returns the private HTTP status.
 */
package unnamed

/**
 * An HTTP answer: status, headers (names in lower case) and body text.
 */
class ExecutorResponse(private val status: Int, val headers: HashMap<String, String>, val body: String) {
    fun code(): Int = status
}
