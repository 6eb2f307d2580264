/*
 * On/off switch for the older channel guide, off unless the JSON enables it.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class NovelChannelGuideOldConfig {

    @SerializedName("enable")
    val enabled: Boolean = false

    fun defaults() = NovelChannelGuideOldConfig()
}
