/*
 * Declares each server call as an annotated method; the service factory from HttpClient supplies
 * the implementation, and the request classes enqueue the returned Call with a callback. Book,
 * chapter, shelf and VIP answers come in a ResultWrapper envelope, which ResultWrapperCallBack
 * checks. The purchase info, purchase and auto-pay answers come bare, and PayCallback checks each
 * one by its own code field.
 */
package com.bytedance.novel.data.net.inter

import com.bytedance.novel.data.ChapterPurchaseInfo
import com.bytedance.novel.data.RspAutoPay
import com.bytedance.novel.data.RspChapterPay
import com.bytedance.novel.data.VipInfo
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.item.NovelChapterInfo
import com.bytedance.novel.data.item.NovelInfo
import com.bytedance.novel.data.net.ResultWrapper
import unnamed.Call
import unnamed.PostMethod
import unnamed.GetMethod
import unnamed.QueryParam

/**
 * The content server's book, chapter, shelf, VIP and pay calls.
 */
interface NovelDataInterface {
    @GetMethod("/api/novel/open/book/info/v1/")
    fun getNovelInfo(@QueryParam("book_id") bookId: String): Call<ResultWrapper<NovelInfo>>

    /**
     * itemIds are joined with ",".
     */
    @GetMethod("/api/novel/open/book/chapter/info/v1/")
    fun getChapterInfos(
        @QueryParam("book_id") bookId: String,
        @QueryParam("item_ids") itemIds: String
    ): Call<ResultWrapper<List<NovelChapterInfo>>>

    @GetMethod("/api/novel/open/book/chapter/detail/v1/")
    fun getChapterDetail(@QueryParam("item_id") itemId: String): Call<ResultWrapper<NovelChapterDetailInfo>>

    /**
     * A POST whose book id still travels as a query parameter, not in a body. DefaultDataSource
     * uses only the answer's success and its message.
     */
    @PostMethod("/api/novel/open/book/bookshelf/add/v1/")
    fun addBookShelf(@QueryParam("book_id") bookId: String): Call<ResultWrapper<Any>>

    @GetMethod("/api/novel/account/v1/vip/info/")
    fun getVipInfo(@QueryParam("user_id") userId: String): Call<ResultWrapper<VipInfo>>

    @GetMethod("/api/novel/open/chapter/purchase/info/v1/")
    fun getPurchaseInfo(
        @QueryParam("book_id") bookId: String,
        @QueryParam("item_id") itemId: String
    ): Call<ChapterPurchaseInfo>

    /**
     * price is the discount price that RequestSinglePay takes from the purchase info answer.
     */
    @PostMethod("/api/novel/open/chapter/purchase/v1/")
    fun buyChapter(
        @QueryParam("book_id") bookId: String,
        @QueryParam("item_id") itemId: String,
        @QueryParam("price") price: Int
    ): Call<RspChapterPay>

    /**
     * Buys itemId with auto-pay, after previousId was read.
     */
    @PostMethod("/api/novel/open/chapter/auto_pay/v1/")
    fun autoPay(
        @QueryParam("book_id") bookId: String,
        @QueryParam("previous_item_id") previousId: String,
        @QueryParam("item_id") itemId: String
    ): Call<RspAutoPay>
}
