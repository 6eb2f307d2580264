/*
 * On click, asks a ReaderClientWrapper's data source to add the current book to the shelf,
 * reporting through AddShelfCallback; any other client type or a null data source does nothing.
 */
package unnamed

import android.view.View

class AddShelfClickListener(internal val outer: AddShelfButtonRunnable): View.OnClickListener {
    override fun onClick(v: View) {
        val client = CustomReaderMenuDialog.readerClient(outer.dialog)
        if (client !is ReaderClientWrapper) {
            return
        }

        val bookInfo = client.bookInfoProvider
        val bookData = bookInfo.bookData
        val callback = AddShelfCallback(bookData, this, client)
        val source = client.dataSource
        source?.addToBookShelf(bookData, callback)
    }
}
