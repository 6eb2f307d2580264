/*
 * A single method that returns every channel configuration at once.
 */
package com.bytedance.novel.settings

import unnamed.NovelChannelConfigs

/**
 * The channel settings, all configs in one.
 */
interface NovelChannelSettings {
    fun getAllConfigs(): NovelChannelConfigs
}
