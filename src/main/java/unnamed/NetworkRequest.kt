package unnamed

import java.util.HashMap

/**
 * Describes one HTTP call. Only callback can be reassigned after construction, and it takes a
 * nullable response.
 */
data class NetworkRequest(
        val url: String?,
        val method: String?,
        val para: String?,
        val mediaType: String?,
        val headerMap: HashMap<String, String>?,
        var callback: ((response: NetworkResponse?) -> Unit?)?,
        val config: RequestConfig?
)
