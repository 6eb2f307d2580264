/*
 * SettingProvider whose configs are fixed JSON strings: a native reader, a font size list and a
 * battery display flag.
 */
package unnamed

open class SettingDefaults : SettingProvider {
    override fun getName(): String {
        return "SETTING"
    }

    override fun getFontConfig(): String {
        // Font level 1, with six sizes from 18 to 33.
        return "{\"font\":{\"level\":1,\"size_list\":[18,20,22,25,29,33]},\"debug\":{\"show\":1}}"
    }

    override fun getBatteryConfig(): String {
        return """{
    'battery':{
    "show":"1"
}
}"""
    }

    override fun getReaderConfig(): String {
        return "{\"reader\":\"native_reader\"}"
    }

    override fun getReaderFallbackConfig(): String {
        return "{\"reader\":\"native_reader\"}"
    }

    override fun dispose() {

    }

}
