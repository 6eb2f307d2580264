/*
 * Reads the enableNewAudio flag from SettingsRegistry afresh on every call.
 */
package unnamed

/**
 * Whether listening to a book is offered (the menu's audio button), from the audio settings.
 */
object AudioSwitch {
    fun isEnabled(): Boolean = SettingsRegistry.audioConfig.enableNewAudio
}
