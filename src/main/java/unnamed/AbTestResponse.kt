/*
 * Gson model of the A/B response. Code 0 means success, and -2 and -3 are set locally on failure.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class AbTestResponse {
    @SerializedName("code")
    var code: Int = -1
    @SerializedName("message")
    var message: String = ""
    @SerializedName("log_id")
    private var logId: String = ""
    @SerializedName("data")
    var data: AbTestData? = AbTestData()
        private set
}
