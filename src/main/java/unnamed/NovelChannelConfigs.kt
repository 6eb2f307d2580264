package unnamed

import androidx.annotation.Keep

@Keep
class NovelChannelConfigs {
    /**
     * Each nested config starts as a fresh default instance, never null.
     */
    @axk(a = "novel_channel_common_config")
    val channelCommonConfig = NovelChannelCommonConfig()

    @axk(a = "android_novel_net_config")
    val netConfig = NovelNetConfig()

    @axk(a = "novel_channel_guide_prepose")
    private val channelGuidePrepose = NovelChannelGuideConfig()

    fun defaults() = NovelChannelConfigs()
}
