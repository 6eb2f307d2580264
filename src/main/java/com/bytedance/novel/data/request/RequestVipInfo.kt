/*
 * This is not a map step and never blocks; the caller subscribes to asyncRun.
 * ResultWrapperCallBack unwraps the envelope, so only code 0 with data reaches the emitter.
 */
package com.bytedance.novel.data.request

import com.bytedance.novel.data.VipInfo
import com.bytedance.novel.data.net.ResultWrapper
import com.bytedance.novel.data.net.ResultWrapperCallBack
import com.bytedance.novel.data.net.inter.NovelDataInterface
import io.reactivex.SingleEmitter
import unnamed.SdkRuntime
import unnamed.SsResponse

/**
 * The logged-in user's VIP state.
 */
class RequestVipInfo : RequestBase<Int, VipInfo>() {
    override fun getKey(): String {
        return "NovelSdk.RequestVipInfo"
    }

    override fun onNext(param: Int, observer: SingleEmitter<in VipInfo>) {
        // The user id is read at send time, so a login change made before subscribing is picked
        // up.
        val userId = SdkRuntime.getInstance().getPreferenceStore().getUserId()
        retrofit.getService(NovelDataInterface::class.java).getVipInfo(userId)
            .enqueue(object : ResultWrapperCallBack<VipInfo>() {
                override fun onSuccess(result: VipInfo, raw: SsResponse<ResultWrapper<VipInfo>?>) {
                    observer.onSuccess(result)
                }

                override fun onError(t: Throwable) {
                    observer.tryOnError(t)
                }
            })
    }
}
