package com.bytedance.novel.data.source.impl

import android.content.Context
import com.belnevio.reader.lib.model.BookData
import com.belnevio.reader.lib.model.PageData
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.net.HttpClient
import com.bytedance.novel.data.net.ResultWrapper
import com.bytedance.novel.data.net.ResultWrapperCallBack
import com.bytedance.novel.data.net.inter.NovelDataInterface
import com.bytedance.novel.data.source.DataCallback
import com.bytedance.novel.data.source.DataResponse
import com.bytedance.novel.data.source.DataSource
import com.bytedance.novel.data.source.NovelRequest
import com.bytedance.novel.data.source.RequestType
import com.bytedance.novel.data.storage.ChapterDetailStorage
import com.bytedance.novel.data.storage.getStorageImpl
import io.reactivex.Single
import io.reactivex.SingleObserver
import unnamed.SdkLogger
import unnamed.SsResponse

/**
 * The content server as a data source. Chapter texts are fetched synchronously and kept in
 * ChapterDetailStorage.
 */
class DefaultDataSource(context: Context) : DataSource {

    override fun getType(): String = "NOVEL"

    override fun request(request: NovelRequest, callback: DataCallback): Any? {
        val data: Any? = when (request.type) {
            RequestType.CHAPTER_DETAIL -> getChapterDetail(request.id)
        }
        callback.onDataResponse(DataResponse(request, data))
        return data
    }

    /**
     * The cached text, else the server's; null when the server has none.
     */
    private fun getChapterDetail(itemId: String): NovelChapterDetailInfo? {
        val storage = getStorageImpl(ChapterDetailStorage::class.java)
        storage.getCache(itemId)?.let { return it }
        return try {
            val detail = Single.create<NovelChapterDetailInfo> { emitter ->
                api().getChapterDetail(itemId)
                    .enqueue(object : ResultWrapperCallBack<NovelChapterDetailInfo>() {
                        override fun onSuccess(
                            result: NovelChapterDetailInfo,
                            raw: SsResponse<ResultWrapper<NovelChapterDetailInfo>?>
                        ) {
                            emitter.onSuccess(result)
                        }

                        override fun onError(t: Throwable) {
                            emitter.tryOnError(t)
                        }
                    })
            }.blockingGet()
            storage.putCache(itemId, detail)
            detail
        } catch (e: Throwable) {
            SdkLogger.logDebug(TAG, "[getChapterDetail] $itemId ${e.message}")
            null
        }
    }

    /**
     * Progress is kept by the reader's index provider; the server is not told.
     */
    override fun onProgress(chapterId: String, pageData: PageData?) {
    }

    override fun addToBookShelf(data: BookData, callback: SingleObserver<String>) {
        Single.create<String> { emitter ->
            api().addBookShelf(data.bookId)
                .enqueue(object : ResultWrapperCallBack<Any>() {
                    override fun onSuccess(result: Any, raw: SsResponse<ResultWrapper<Any>?>) {
                        emitter.onSuccess(raw.body?.message ?: "")
                    }

                    override fun onError(t: Throwable) {
                        emitter.tryOnError(t)
                    }
                })
        }.subscribe(callback)
    }

    override fun onDestroy() {
    }

    private fun api(): NovelDataInterface {
        return HttpClient.getInstance().client.getService(NovelDataInterface::class.java)
    }

    companion object {
        private const val TAG = "NovelSdk.DefaultDataSource"
    }
}
