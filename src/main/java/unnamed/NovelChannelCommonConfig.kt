/*
 * Three boolean switches that Gson fills from the JSON keys named in @SerializedName and that are
 * read through getters. A key missing from the JSON keeps the false set by the no-argument
 * constructor.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Switches of the channel settings ("novel_channel_common_config"); all off by default.
 */
@Keep
class NovelChannelCommonConfig {
    @SerializedName("local_reader_switch")
    private val localReaderSwitch: Boolean = false

    @SerializedName("native_more_menu")
    private val nativeMoreMenu: Boolean = false

    @SerializedName("debug_enabled")
    private val debugEnabled: Boolean = false

    fun isLocalReaderSwitchEnabled(): Boolean = localReaderSwitch

    fun isNativeMoreMenu(): Boolean = nativeMoreMenu

    fun isDebugEnabled(): Boolean = debugEnabled
}
