/*
 * A single method that returns the old channel guide configuration.
 */
package com.bytedance.novel.settings

import unnamed.NovelChannelGuideOldConfig

/**
 * The old channel guide settings.
 */
interface NovelChannelGuideOldSettings {
    fun config(): NovelChannelGuideOldConfig
}
