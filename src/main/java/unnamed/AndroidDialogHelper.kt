/*
 * Implements DialogToast with Android widgets: showDialog builds an AlertDialog whose two buttons
 * run the given callbacks, and showToast uses the constructor's context.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast

open class AndroidDialogHelper(private val context: Context) : DialogToast() {

    override fun showDialog(
        context: Context?,
        title: String?,
        message: String?,
        okText: String?,
        cancelText: String?,
        okTask: () -> Unit,
        cancelTask: () -> Unit) {
        // A null context shows nothing, because the constructor's context is not used here.
        context?.let {
            AlertDialog.Builder(it)
                    .setTitle(title).setMessage(message)
                    .setPositiveButton(okText) { _, _ -> okTask.invoke() }
                    .setNegativeButton(cancelText) { _, _ -> cancelTask.invoke() }
                    .create()
                    .show()
        }
    }

    override fun showToast(title: String?,message: String?) {
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show()
    }
}
