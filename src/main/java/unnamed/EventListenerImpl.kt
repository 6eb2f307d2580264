/*
 * Hands the host's monitor events to AppLogInitializer.onEvent. Reparsing para's text copies it,
 * so the metric key is added only to the copy and the caller's object stays unchanged.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

/**
 * The host's Monitor: hands each monitor event, with its metric, to the analytics SDK.
 */
class EventListenerImpl : Monitor {
    override fun init(context: Context) {
    }

    override fun monitor(event: String, para: JSONObject, metric: JSONObject) {
        AppLogInitializer.onEvent(event, JSONObject(para.toString()).put("metric", metric))
    }
}
