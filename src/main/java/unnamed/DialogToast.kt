/*
 * Abstract contract for a two-button dialog and a toast, implemented by AndroidDialogHelper;
 * unless overridden, extraHeaders builds a new empty map on every read.
 */
package unnamed

import android.content.Context

abstract class DialogToast {

    open val extraHeaders: HashMap<String, String>
        get() = HashMap()

    abstract fun showDialog(
        context: Context?,
        title: String?,
        message: String?,
        okText: String?,
        cancelText: String?,
        okTask: () -> Unit,
        cancelTask: () -> Unit
    )

    abstract fun showToast(title: String?,message: String?)

    open val tag: String
        get() = ""

}
