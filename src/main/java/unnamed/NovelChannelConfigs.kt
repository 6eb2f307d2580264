/*
 * Gson root that holds the common, network and guide configs; each starts as a default instance
 * and is replaced when its key appears.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class NovelChannelConfigs {
    @SerializedName("novel_channel_common_config")
    val channelCommonConfig = NovelChannelCommonConfig()

    @SerializedName("android_novel_net_config")
    val netConfig = NovelNetConfig()

    @SerializedName("novel_channel_guide_prepose")
    private val channelGuidePrepose = NovelChannelGuideConfig()

    fun defaults() = NovelChannelConfigs()
}
