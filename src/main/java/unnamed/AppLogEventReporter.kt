/*
 * Passes each bridge message unchanged to AppLogInitializer.onEvent, using the action as the event
 * name.
 */
package unnamed

import org.json.JSONObject

/**
 * The host's event sink: hands every event to the analytics SDK.
 */
class AppLogEventReporter : JsBridgeHandler() {
    override fun onMessage(action: String, params: JSONObject) {
        AppLogInitializer.onEvent(action, params)
    }
}
