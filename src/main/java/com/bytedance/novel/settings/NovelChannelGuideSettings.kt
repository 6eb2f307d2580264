/*
 * A single method that returns the channel guide configuration object.
 */
package com.bytedance.novel.settings

import unnamed.NovelChannelGuideConfig

/**
 * The channel guide settings.
 */
interface NovelChannelGuideSettings {
    fun config(): NovelChannelGuideConfig
}
