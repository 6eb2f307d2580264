/*
 * Copies the dialog helper's extra headers into a new JSONObject on each call. A missing
 * application or helper gives an empty object.
 */
package unnamed

import org.json.JSONObject

/**
 * The common query parameters: the same ones the runtime's DialogToast gives as extra headers.
 */
object CommonParamsHolder {
    fun getInstance() = this

    fun getCommonParams(): JSONObject {
        return JSONObject(HostApplication.findInstance()?.dialogHelper?.extraHeaders ?: HashMap<String, String>())
    }
}
