package unnamed

import com.bytedance.novel.data.net.ResultWrapper

interface BookShelfApi {

    @ApiRequest
    @RequestPath("/api/novel/open/book/bookshelf/check/v1/")
    fun get(
        @ParamKey("book_id") bookId: String?,
        @ParamKey("book_type") bookType: String?,
        @BodyParam identifyData: String = "{}",
        needCache: Boolean = true
    ): ApiCall<ResultWrapper<ShelfCheckResult>>

}
