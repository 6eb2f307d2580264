package unnamed

import androidx.annotation.Keep

@Keep
class NovelAudioConfig {
    @axk(a = "enable_new_audio")
    val enableNewAudio: Boolean = false

    @axk(a = "extra_info")
    private val extraInfo: String = ""

    /**
     * Builds a fresh instance; the receiver's values are not read.
     */
    fun defaults() = NovelAudioConfig()

}
