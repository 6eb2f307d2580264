/*
 * Takes the answer of RequestPreSinglePayInfo, so it chains after that step. The answer's code
 * must be "0", or the step fails.
 */
package com.bytedance.novel.data.request

import com.bytedance.novel.data.ChapterPurchaseInfo
import com.bytedance.novel.data.RspChapterPay
import com.bytedance.novel.data.net.inter.NovelDataInterface
import io.reactivex.SingleEmitter
import io.reactivex.functions.Function

/**
 * Buys one chapter at the price from its pre-pay info. As a map step it blocks until the answer
 * is in.
 */
class RequestSinglePay : RequestBase<ChapterPurchaseInfo, RspChapterPay>(),
    Function<ChapterPurchaseInfo, RspChapterPay> {
    override fun getKey(): String {
        return "NovelSdk.RequestSinglePay"
    }

    override fun apply(info: ChapterPurchaseInfo): RspChapterPay {
        return asyncRun(info).blockingGet()
    }

    override fun onNext(param: ChapterPurchaseInfo, observer: SingleEmitter<in RspChapterPay>) {
        // The purchase sends the discount price from the pre-pay data, and takes the book and item
        // ids from that data too, not from the catalog entry.
        retrofit.getService(NovelDataInterface::class.java)
            .buyChapter(param.data.bookId, param.data.itemId, param.data.discountPrice)
            .enqueue(PayCallback(observer) { it.code })
    }
}
