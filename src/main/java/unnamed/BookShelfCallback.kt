package unnamed

import com.bytedance.novel.data.net.ResultWrapper
import com.bytedance.novel.data.net.ResultWrapperCallBack

class BookShelfCallback(private val dataObserver: ResultObserver<in ShelfCheckResult>) :
    ResultWrapperCallBack<ShelfCheckResult>() {
    override fun onSuccess(result: ShelfCheckResult, raw: ApiResponse<ResultWrapper<ShelfCheckResult>?>) {
        dataObserver.onResult(result)
    }

    override fun onError(t: Throwable) {
        dataObserver.onError(t)
    }
}
