/*
 * Helpers that turn a NetworkResponse's header map into a NetHeader list and its data into
 * non-null reason text.
 */
package unnamed

fun NetworkResponse.headers(): List<NetHeader> =
    ArrayList<NetHeader>().apply {
        headerMap?.let {
            // A null map gives an empty list; the list follows the map's iteration order.
            it.map { entry ->
                add(
                    NetHeader(
                        name = entry.key,
                        value = entry.value
                    )
                )
            }
        }
    }

fun NetworkResponse.reason(): String = data ?: ""
