/*
 * Loads each settings object lazily, once per process, from ServiceManager and keeps it for later
 * reads. When a service is missing or throws, the property falls back to a default instance
 * instead of failing.
 */
package unnamed

import com.bytedance.novel.settings.NovelAudioSettings
import com.bytedance.novel.settings.NovelChannelGuideOldSettings
import com.bytedance.novel.settings.NovelChannelGuideSettings
import com.bytedance.novel.settings.NovelChannelSettings

object SettingsRegistry {
    /**
     * Shared by config and netConfig, so the channel settings service is queried at most once.
     */
    private val allConfigs: NovelChannelConfigs by lazy {
        try {
            // !! turns a missing service into an exception, which the catch turns into defaults.
            ServiceManager.getService(NovelChannelSettings::class.java)!!.getAllConfigs()
        } catch (e: Throwable) {
            NovelChannelConfigs()
        }
    }

    val config: NovelChannelCommonConfig by lazy {
        try {
            // The Elvis covers a null left by Gson, which can set a field to null despite its
            // Kotlin type.
            allConfigs.channelCommonConfig ?: NovelChannelCommonConfig()
        } catch (e: Exception) {
            NovelChannelCommonConfig()
        }
    }


    val channelGuideConfig: NovelChannelGuideConfig by lazy {
        try {
            ServiceManager.getService(NovelChannelGuideSettings::class.java)!!.config()
        } catch (e: Throwable) {
            NovelChannelGuideConfig()
        }
    }


    val channelGuideOldConfig: NovelChannelGuideOldConfig by lazy {
        try {
            ServiceManager.getService(NovelChannelGuideOldSettings::class.java)!!.config()
        } catch (e: Throwable) {
            NovelChannelGuideOldConfig()
        }
    }


    val netConfig: NovelNetConfig by lazy {
        allConfigs.netConfig
    }

    val audioConfig: NovelAudioConfig by lazy {
        try {
            ServiceManager.getService(NovelAudioSettings::class.java)!!.config()
        } catch (e: Throwable) {
            NovelAudioConfig()
        }
    }
}
