/*
 * Overridable hooks for creating views and web views, showing a confirmation dialog, handling
 * channel events and loading images. The defaults are plain: bare views, a basic AlertDialog, and
 * no-op handlers.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import org.json.JSONObject

abstract class ViewHost {
    open fun createView(context: Context): View = View(context)

    open fun createWebView(context: Context): WebView = WebView(context)

    /**
     * Reads title, message, confirm_text and cancel_text from the JSON, and a missing key gives
     * empty text. Each button runs its own task, and the dialog is already shown when it is
     * returned.
     */
    open fun showConfirmDialog(activity: Activity, message: JSONObject, cancelTask: Runnable, confirmTask: Runnable): Dialog {
        val title = message.optString("title")
        val msg = message.optString("message")
        val confirmText = message.optString("confirm_text")
        val cancelText = message.optString("cancel_text")
        val dialog = AlertDialog.Builder(activity).setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirmText, { _, _ ->
                    confirmTask.run()
                })
                .setNegativeButton(cancelText, { _, _ ->
                    cancelTask.run()
                }).create()
        dialog.show()
        return dialog
    }

    open fun createPlaceholderView(context: Context): View = View(context)

    open fun onChannelEvent(channel: String) {

    }

    open fun loadImage(url: String, imageView : ImageView) {

    }
}
