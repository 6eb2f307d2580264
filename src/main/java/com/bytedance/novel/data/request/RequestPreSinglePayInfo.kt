package com.bytedance.novel.data.request

import com.bytedance.novel.data.ChapterPurchaseInfo
import com.bytedance.novel.data.item.NovelChapterInfo
import com.bytedance.novel.data.net.inter.NovelDataInterface
import io.reactivex.SingleEmitter
import io.reactivex.functions.Function

/**
 * A chapter's price before it is bought. As a map step it blocks until the answer is in.
 */
class RequestPreSinglePayInfo : RequestBase<NovelChapterInfo, ChapterPurchaseInfo>(),
    Function<NovelChapterInfo, ChapterPurchaseInfo> {
    override fun getKey(): String {
        return "NovelSdk.RequestPreSinglePayInfo"
    }

    override fun apply(chapter: NovelChapterInfo): ChapterPurchaseInfo {
        return asyncRun(chapter).blockingGet()
    }

    override fun onNext(param: NovelChapterInfo, observer: SingleEmitter<in ChapterPurchaseInfo>) {
        retrofit.getService(NovelDataInterface::class.java)
            .getPurchaseInfo(param.bookId, param.itemId)
            .enqueue(PayCallback(observer) { it.code.toString() })
    }
}
