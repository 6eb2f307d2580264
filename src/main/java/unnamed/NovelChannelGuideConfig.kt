/*
 * Channel guide settings read by Gson; keys missing from the JSON keep these defaults, e.g.
 * enabled false, chapterCount 2.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class NovelChannelGuideConfig {
    @SerializedName("enable")
    val enabled: Boolean = false

    @SerializedName("totalLimitShowCount")
    val totalLimitShowCount: Int = 0

    @SerializedName("freqTime")
    val freqTime: Int = 0

    @SerializedName("chapterCount")
    val chapterCount: Int = 2

    @SerializedName("replaceChannel")
    private val replaceChannel: String = ""

    @SerializedName("replaceName")
    private val replaceName: String = "免费小说"

    /**
     * Returns a new default instance, independent of the receiver's values.
     */
    fun defaults() = NovelChannelGuideConfig()
}
