/*
 * Monitoring contract: initialized with a Context, then given events with parameters and metrics.
 */
package unnamed

import android.content.Context

import org.json.JSONObject

interface Monitor {
    fun init(context: Context)
    fun monitor(event: String, para: JSONObject = JSONObject(), metric: JSONObject = JSONObject())
}
