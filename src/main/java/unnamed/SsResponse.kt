package unnamed

/**
 * Typed response wrapper that pairs a parsed body with status fields and the raw NetworkResponse
 * it came from.
 */
data class SsResponse<out T>(
    val code: Int,
    val isSuccessful: Boolean,
    val body: T,
    val raw: NetworkResponse
)
