package unnamed

import java.util.HashMap

/**
 * Result of a network call. The defaults describe a failed response with code 0, empty data and
 * body, and no headers.
 */
data class NetworkResponse(
        val succeed: Boolean = false,
        val code: Int? = 0,
        val data: String? = "",
        val body: String = "",
        val headerMap: HashMap<String, String>? = hashMapOf()
)
