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
import unnamed.MethodAliasAnnotation
import unnamed.MethodNameAnnotation
import unnamed.ParamAliasAnnotation

/**
 * The content server's book, chapter, shelf, VIP and pay calls.
 */
interface NovelDataInterface {
    @MethodNameAnnotation("/api/novel/open/book/info/v1/")
    fun getNovelInfo(@ParamAliasAnnotation("book_id") bookId: String): Call<ResultWrapper<NovelInfo>>

    /**
     * itemIds are joined with ",".
     */
    @MethodNameAnnotation("/api/novel/open/book/chapter/info/v1/")
    fun getChapterInfos(
        @ParamAliasAnnotation("book_id") bookId: String,
        @ParamAliasAnnotation("item_ids") itemIds: String
    ): Call<ResultWrapper<List<NovelChapterInfo>>>

    @MethodNameAnnotation("/api/novel/open/book/chapter/detail/v1/")
    fun getChapterDetail(@ParamAliasAnnotation("item_id") itemId: String): Call<ResultWrapper<NovelChapterDetailInfo>>

    @MethodAliasAnnotation("/api/novel/open/book/bookshelf/add/v1/")
    fun addBookShelf(@ParamAliasAnnotation("book_id") bookId: String): Call<ResultWrapper<Any>>

    @MethodNameAnnotation("/api/novel/account/v1/vip/info/")
    fun getVipInfo(@ParamAliasAnnotation("user_id") userId: String): Call<ResultWrapper<VipInfo>>

    @MethodNameAnnotation("/api/novel/open/chapter/purchase/info/v1/")
    fun getPurchaseInfo(
        @ParamAliasAnnotation("book_id") bookId: String,
        @ParamAliasAnnotation("item_id") itemId: String
    ): Call<ChapterPurchaseInfo>

    @MethodAliasAnnotation("/api/novel/open/chapter/purchase/v1/")
    fun buyChapter(
        @ParamAliasAnnotation("book_id") bookId: String,
        @ParamAliasAnnotation("item_id") itemId: String,
        @ParamAliasAnnotation("price") price: Int
    ): Call<RspChapterPay>

    /**
     * Buys itemId with auto-pay, after previousId was read.
     */
    @MethodAliasAnnotation("/api/novel/open/chapter/auto_pay/v1/")
    fun autoPay(
        @ParamAliasAnnotation("book_id") bookId: String,
        @ParamAliasAnnotation("previous_item_id") previousId: String,
        @ParamAliasAnnotation("item_id") itemId: String
    ): Call<RspAutoPay>
}
