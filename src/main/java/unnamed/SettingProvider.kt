/*
 * Contract for the JSON config strings for fonts, battery and reader.
 */
package unnamed

interface SettingProvider : ManagedService {
    fun getFontConfig(): String
    fun getBatteryConfig(): String
    fun getReaderConfig(): String
    fun getReaderFallbackConfig(): String
}
