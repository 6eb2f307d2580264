/*
 * Base class for handlers that receive bridge messages as an action name plus JSON parameters;
 * init does nothing unless a subclass overrides it.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

abstract class JsBridgeHandler {
    abstract fun onMessage(action: String, params: JSONObject)
    open fun init(ctx: Context){}
}
