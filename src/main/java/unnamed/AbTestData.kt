/*
 * Holds the A/B version and parameter strings parsed from the response's data object; both start
 * empty and can be set only by parsing.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class AbTestData {
    @SerializedName("ab_version")
    var abVersion: String = ""
        private set
    @SerializedName("ab_parameter")
    var abParameter: String = ""
        private set
}
