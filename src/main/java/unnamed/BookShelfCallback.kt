/*
 * Bridges the network callback to an RxJava Single. A parsed result completes the emitter with
 * success, and any failure is passed to it as an error.
 */
package unnamed

import io.reactivex.SingleEmitter
import com.bytedance.novel.data.net.ResultWrapper
import com.bytedance.novel.data.net.ResultWrapperCallBack

class BookShelfCallback(private val dataObserver: SingleEmitter<in ShelfCheckResult>) :
    ResultWrapperCallBack<ShelfCheckResult>() {
    override fun onSuccess(result: ShelfCheckResult, raw: SsResponse<ResultWrapper<ShelfCheckResult>?>) {
        dataObserver.onSuccess(result)
    }

    override fun onError(t: Throwable) {
        dataObserver.onError(t)
    }
}
