package unnamed

import com.bytedance.novel.data.net.ResultWrapper

interface BookShelfApi {

    @MethodBodyAnnotation
    @MethodAliasAnnotation("/api/novel/open/book/bookshelf/check/v1/")
    fun get(
        @ParamKeyAnnotation("book_id") bookId: String?,
        @ParamKeyAnnotation("book_type") bookType: String?,
        @ParamMarker identifyData: String = "{}",
        needCache: Boolean = true
    ): Call<ResultWrapper<ShelfCheckResult>>

}
