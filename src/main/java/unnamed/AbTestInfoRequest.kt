package unnamed

import com.bytedance.novel.data.request.RequestBase

class AbTestInfoRequest(private val filterKeys: String = "") : RequestBase() {
    companion object {}

    override fun getKey(): String {
        return "NovelSdk.ad.ABTestInfoRequest"
    }

    /**
     * The emitted value must be a Number, or the cast throws.
     */
    override fun onNext(o: Any, observer: ResultEmitter<in AbTestResponse>) {
        fetch((o as Number).toInt(), observer)
    }

    /**
     * Each call enqueues one new request; the result arrives through AbTestCallback.
     */
    fun fetch(kind: Int, observer: ResultEmitter<in AbTestResponse>) {
        val call = retrofit.create(AbTestApi::class.java).requestAbInfo(filterKeys = filterKeys)
        call.enqueue(AbTestCallback(observer))
    }
}
