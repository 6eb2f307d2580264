package unnamed

import androidx.annotation.Keep

@Keep
class NovelChannelGuideOldConfig {

    @axk(a = "enable")
    val enabled: Boolean = false

    /**
     * Returns a new instance with enabled false, independent of the receiver.
     */
    fun defaults() = NovelChannelGuideOldConfig()
}
