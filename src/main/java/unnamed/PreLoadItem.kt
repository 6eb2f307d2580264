package unnamed

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class PreLoadItem(
    @SerializedName("url") val url: String = "",
    @SerializedName("method") val method: String = "GET",
    @SerializedName("data") val data: JsonObject = JsonObject(),
    @SerializedName("needCommonParams") val needCommonParams: Boolean = true
) {

    companion object {
        private val TAG = SdkLogger.buildTag("PreLoadItem")
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PreLoadItem) return false
        // URLs match after trimming and the method ignores case ("get" equals "GET"). For data,
        // only isCompatible key sets are required.
        return url.trim() == other.url.trim() &&
                method.equals(other.method, true) &&
                isCompatible(other.data, data)
    }

    override fun hashCode(): Int {
        var result = url.trim().hashCode()
        result = 31 * result + method.uppercase().hashCode()
        result = 31 * result + data.hashCode()
        return result
    }
}
