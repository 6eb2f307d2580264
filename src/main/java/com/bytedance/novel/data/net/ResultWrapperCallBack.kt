/*
 * Sits between an enqueued call and the caller, turning the transport result into exactly one call
 * of onSuccess or onError.
 */
package com.bytedance.novel.data.net

import unnamed.Call
import unnamed.ResponseCallback
import unnamed.SsResponse

/**
 * Unwraps a ResultWrapper answer: a successful one gives its data to onSuccess, anything else
 * (a failed call, another code, no data) reaches onError.
 */
abstract class ResultWrapperCallBack<T> : ResponseCallback<ResultWrapper<T>> {

    abstract fun onSuccess(result: T, raw: SsResponse<ResultWrapper<T>?>)

    abstract fun onError(t: Throwable)

    override fun onResponse(call: Call<ResultWrapper<T>>, response: SsResponse<ResultWrapper<T>>) {
        val wrapper = response.body
        // Copied to a local so that the check smart-casts it. Code 0 with null data still fails,
        // and a null body reports "code:null message:null".
        val data = wrapper?.data
        if (wrapper != null && wrapper.succeed && data != null) {
            onSuccess(data, response)
        } else {
            onError(Exception("code:${wrapper?.code} message:${wrapper?.message}"))
        }
    }

    override fun onFailure(call: Call<ResultWrapper<T>>, t: Throwable) {
        onError(t)
    }
}
