/*
 * Bridges an enqueued pay call to an Rx emitter. codeOf reads the code of each answer type, so one
 * class serves every bare pay answer.
 */
package com.bytedance.novel.data.request

import io.reactivex.SingleEmitter
import unnamed.Call
import unnamed.ResponseCallback
import unnamed.SsResponse

/**
 * Gives a pay answer to the emitter when its code is "0"; any other answer or a failed call is an
 * error.
 */
internal class PayCallback<T>(
    private val observer: SingleEmitter<in T>,
    private val codeOf: (T) -> String
) : ResponseCallback<T> {
    override fun onResponse(call: Call<T>, response: SsResponse<T>) {
        val body = response.body
        if (body != null && codeOf(body) == "0") {
            observer.onSuccess(body)
        } else {
            // tryOnError does nothing when the subscriber has already gone, instead of sending the
            // error to the global Rx handler.
            observer.tryOnError(Exception("pay failed code:${body?.let(codeOf)}"))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        observer.tryOnError(t)
    }
}
