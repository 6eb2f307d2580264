/*
 * Bridge module contract covering the supported names, event delivery and binding to a
 * WebViewHost.
 */
package unnamed

import com.bytedance.sdk.bridge.JsBridgeModule
import java.util.ArrayList

interface JsHandler : JsBridgeModule {

    fun getSupportName(): ArrayList<String>

    fun onEvent(action: String, param: String)

    fun bindContext(view: WebViewHost?)
}
