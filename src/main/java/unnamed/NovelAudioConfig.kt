/*
 * Audio settings read by Gson; keys absent from the JSON keep the initializer defaults, false and
 * empty.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class NovelAudioConfig {
    @SerializedName("enable_new_audio")
    val enableNewAudio: Boolean = false

    @SerializedName("extra_info")
    private val extraInfo: String = ""

    fun defaults() = NovelAudioConfig()

}
