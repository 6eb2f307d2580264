/*
 * When run, hides any already cached add-to-bookshelf view, otherwise finds it in the dialog's top
 * bar, then sets its label and an AddShelfClickListener.
 */
package unnamed

import android.view.View

class AddShelfButtonRunnable(internal val dialog: CustomReaderMenuDialog) : Runnable {

    override fun run() {
        dialog.addBookshelfView?.visibility = View.GONE

        if (dialog.addBookshelfView == null) {
            dialog.addBookshelfView = CustomReaderMenuDialog.topBar(dialog).findViewById(R.id.add_bookshelf)
        }

        dialog.addBookshelfView?.run {
            text = "加入书架"
        }

        dialog.addBookshelfView?.run {
            setOnClickListener(AddShelfClickListener(this@AddShelfButtonRunnable))
        }
    }
}
