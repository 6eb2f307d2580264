/*
 * Gson-mapped bookshelf check response; fields keep their defaults when the JSON omits them.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ShelfCheckResult {
    @SerializedName("status")
    var status: Int = 0
        private set

    @SerializedName("identify_data")
    private var identityList: List<Any> = emptyList()
}
