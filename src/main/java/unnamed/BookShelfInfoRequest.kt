/*
 * Turns BookShelfParams into an asynchronous bookshelf check request and delivers the parsed
 * ShelfCheckResult to the Single observer through BookShelfCallback.
 */
package unnamed

import io.reactivex.SingleEmitter
import com.bytedance.novel.data.request.RequestBase
import org.json.JSONObject

class BookShelfInfoRequest : RequestBase<BookShelfParams, ShelfCheckResult>() {
    override fun getKey(): String {
        return "RequestBookShelfInfo"
    }

    override fun onNext(
        t: BookShelfParams,
        observer: SingleEmitter<in ShelfCheckResult>
    ) {
        // The body becomes {"identify_data":{"book_id":..,"book_type":n}}. A null bookType is sent
        // as 0 and putOpt omits a null bookId. A non-numeric bookType throws before any request is
        // made.
        val paraShelf = JSONObject()
        val identifyDataJson: JSONObject =
            JSONObject().putOpt("book_id", t.bookId)
                .putOpt("book_type", (t.bookType ?: "0").toInt())
        paraShelf.putOpt("identify_data", identifyDataJson)
        val bookApi: BookShelfApi = getRetrofit().getService(BookShelfApi::class.java)
        bookApi.checkBookShelf(
            t.bookId,
            t.bookType,
            paraShelf.toString()
        )
            .enqueue(BookShelfCallback(observer))
    }
}
