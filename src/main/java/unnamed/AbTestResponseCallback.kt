/*
 * Consumes the response. On code 0 with data, it applies the data and then runs the caller's
 * callback. In every other case it only logs, and the callback never runs.
 */
package unnamed

import io.reactivex.functions.Consumer

class AbTestResponseCallback(private val callback: () -> Unit) : Consumer<AbTestResponse> {

    override fun accept(obj: AbTestResponse) {
        if (obj.code == 0) {

            val data = obj.data
            // Code 0 with null data is logged as -4 and leaves the manager unloaded.
            if (data == null) {
                AbTestManager.logError(-4, "code = 0 but data is null!!")
                return
            }
            AbTestManager.applyAbData(data)
            callback.invoke()
        } else {
            AbTestManager.logError(obj.code, obj.message)
        }
    }
}
