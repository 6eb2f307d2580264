// Stand-in for the native plug-in host that Docker.create starts (it loads native libraries such as
// libnovelencrypt.so): not the real host. It loads nothing and keeps the channel and the parameters it is given.
package unnamed

import android.content.Context

class Docker private constructor(val appId: String, val packages: Array<String>) {
    class Settings {
        var channel = ""
            private set

        fun setChannel(channel: String) {
            this.channel = channel
        }
    }

    private val settings = Settings()
    val params = HashMap<String, String>()

    fun getSettings(): Settings = settings

    fun putParam(key: String, value: String) {
        params[key] = value
    }

    companion object {
        fun create(
            context: Context, appId: String, versionCode: Long, versionName: String,
            packages: Array<String>, libraries: Array<String>
        ): Docker = Docker(appId, packages)
    }
}
