/*
 * Declares the bookshelf check endpoint. Book id and type are sent as headers, and the JSON body
 * is sent as a string that defaults to an empty object.
 */
package unnamed

import com.bytedance.novel.data.net.ResultWrapper

interface BookShelfApi {

    @JsonBody
    @PostMethod("/api/novel/open/book/bookshelf/check/v1/")
    fun checkBookShelf(
        @HeaderParam("book_id") bookId: String?,
        @HeaderParam("book_type") bookType: String?,
        @BodyParam identifyData: String = "{}",
        needCache: Boolean = true
    ): Call<ResultWrapper<ShelfCheckResult>>

}
