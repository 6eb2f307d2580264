/*
 * Runs one A/B info request. onNext hands off to fetch, which builds the API call with the stored
 * filter keys and enqueues it with an AbTestCallback that completes the emitter.
 */
package unnamed

import io.reactivex.SingleEmitter
import com.bytedance.novel.data.request.RequestBase

class AbTestInfoRequest(private val filterKeys: String = "") : RequestBase<Any, AbTestResponse>() {
    companion object {}

    override fun getKey(): String {
        return "NovelSdk.ad.ABTestInfoRequest"
    }

    override fun onNext(o: Any, observer: SingleEmitter<in AbTestResponse>) {
        // The input must be a Number, or this cast throws ClassCastException.
        fetch((o as Number).toInt(), observer)
    }

    fun fetch(kind: Int, observer: SingleEmitter<in AbTestResponse>) {
        val call = retrofit.getService(AbTestApi::class.java).requestAbInfo(filterKeys = filterKeys)
        call.enqueue(AbTestCallback(observer))
    }
}
