/*
 * A single method that returns the audio configuration object.
 */
package com.bytedance.novel.settings

import unnamed.NovelAudioConfig

/**
 * The audio settings.
 */
interface NovelAudioSettings {
    fun config(): NovelAudioConfig
}
