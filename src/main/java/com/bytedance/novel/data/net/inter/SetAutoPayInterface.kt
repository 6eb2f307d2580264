/*
 * The answer comes bare as PayResponseData, not inside a ResultWrapper, so a caller must check its
 * code itself.
 */
package com.bytedance.novel.data.net.inter

import com.bytedance.novel.data.PayResponseData
import unnamed.Call
import unnamed.PostMethod
import unnamed.QueryParam

/**
 * Turns auto-pay on (1) or off (0) for a book.
 */
interface SetAutoPayInterface {
    @PostMethod("/api/novel/open/book/auto_pay/set/v1/")
    fun set(
        @QueryParam("book_id") bookId: String,
        @QueryParam("auto_pay") autoPay: Int
    ): Call<PayResponseData>
}
