package unnamed

import androidx.annotation.Keep

@Keep
class NovelChannelGuideConfig {
    @axk(a = "enable")
    val enabled: Boolean = false

    @axk(a = "totalLimitShowCount")
    val totalLimitShowCount: Int = 0

    @axk(a = "freqTime")
    val freqTime: Int = 0

    /**
     * The only numeric field with a non-zero default, 2; enabled defaults to false.
     */
    @axk(a = "chapterCount")
    val chapterCount: Int = 2

    @axk(a = "replaceChannel")
    private val replaceChannel: String = ""

    @axk(a = "replaceName")
    private val replaceName: String = "免费小说"

    fun defaults() = NovelChannelGuideConfig()
}
