package com.bytedance.novel.data.net.inter

import com.bytedance.novel.data.PayResponseData
import unnamed.Call
import unnamed.MethodAliasAnnotation
import unnamed.ParamAliasAnnotation

/**
 * Turns auto-pay on (1) or off (0) for a book.
 */
interface SetAutoPayInterface {
    @MethodAliasAnnotation("/api/novel/open/book/auto_pay/set/v1/")
    fun set(
        @ParamAliasAnnotation("book_id") bookId: String,
        @ParamAliasAnnotation("auto_pay") autoPay: Int
    ): Call<PayResponseData>
}
