// Stand-in for the analytics SDK (AppLog): not the real SDK. It keeps a device id of its own for this install and
// records the events it is handed, writing each to the log; nothing leaves the device.
package unnamed

import android.content.Context
import android.util.Log
import org.json.JSONObject
import java.util.UUID

class AppLogConfig(val aid: String, val channel: String) {
    var mode = 0
        private set
    var enabled = false
        private set

    fun setMode(mode: Int): AppLogConfig = apply { this.mode = mode }

    fun setEnabled(enabled: Boolean): AppLogConfig = apply { this.enabled = enabled }
}

object AppLogInitializer {
    private var config: AppLogConfig? = null
    private var deviceId = ""
    val events = mutableListOf<Pair<String, JSONObject>>()

    fun init(context: Context, config: AppLogConfig) {
        this.config = config
        val store = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE)
        deviceId = store.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { store.edit().putString("device_id", it).apply() }
    }

    /** Empty until [init] ran. */
    fun getDeviceId(): String = deviceId

    fun onEvent(event: String, params: JSONObject) {
        if (config?.enabled != true) {
            return
        }
        synchronized(events) { events.add(event to params) }
        Log.i("AppLog", "$event $params")
    }
}
