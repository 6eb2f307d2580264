/*
 * Used as a map step, apply subscribes to asyncRun and waits. A failed call, or a code other than
 * "0", is rethrown by blockingGet and fails the chain.
 */
package com.bytedance.novel.data.request

import com.bytedance.novel.data.RspAutoPay
import com.bytedance.novel.data.net.inter.NovelDataInterface
import io.reactivex.SingleEmitter
import io.reactivex.functions.Function
import unnamed.ReaderClientWrapper

/**
 * Buys a chapter with auto-pay for the client's reader. As a map step it blocks until the answer
 * is in.
 */
class RequestAutoPay(client: ReaderClientWrapper) : RequestBase<ReqAutoPayArgs, RspAutoPay>(),
    Function<ReqAutoPayArgs, RspAutoPay> {
    override fun getKey(): String {
        return "NovelSdk.RequestAutoPay"
    }

    override fun apply(args: ReqAutoPayArgs): RspAutoPay {
        return asyncRun(args).blockingGet()
    }

    override fun onNext(param: ReqAutoPayArgs, observer: SingleEmitter<in RspAutoPay>) {
        // A null previousId is sent as an empty string, because the query parameter cannot be
        // null.
        retrofit.getService(NovelDataInterface::class.java)
            .autoPay(param.bookId, param.previousId ?: "", param.currentId)
            .enqueue(PayCallback(observer) { it.code })
    }
}
