/*
 * Receives the result of adding the current book to the shelf. On error it logs the message and
 * shows a short failure toast in the dialog's context. On success it notifies the data source,
 * marks the provider's NovelSimpleInfo as in the shelf, requests the novel info for the book id,
 * then hides the dialog's add button and reports the addition to the dialog.
 */
package unnamed

import android.widget.Toast
import com.bytedance.novel.data.NovelDataManager
import com.bytedance.novel.data.NovelSimpleInfo
import com.belnevio.reader.lib.model.BookData
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class AddShelfCallback(
    private val data: BookData,
    private val owner: AddShelfClickListener,
    private val client: ReaderClient,
): SingleObserver<String> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        SdkLogger.logDebug("NovelSdk.CustomReaderMenuDialog", "failed ${e.message}")
        Toast.makeText(owner.outer.dialog.context, "加入书架失败", Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(result: String) {
        // 更新书架数据源
        val source = (client as ReaderClientWrapper).dataSource
        source?.onAddBookShelfSuccess(owner.outer.dialog.context)

        val bookProvider = client.bookInfoProvider
        val bookData = bookProvider.bookData
        if (bookData is NovelSimpleInfo) {
            bookData.setInShelf("1")
            client.bookInfoProvider.setBookData(bookData)
        }
        val bookId = data.bookId

        NovelDataManager.getNovelInfoById(bookId, (client as ReaderClientWrapper).readerInitPara.dataSourceKey)

        owner.outer.dialog.hideAddBookshelfButton()
        CustomReaderMenuDialog.onBookAdded(owner.outer.dialog)
        SdkLogger.logDebug("NovelSdk.CustomReaderMenuDialog", "succeed $result")
    }

}
