/*
 * Singleton front for book and chapter lookups. Each getter makes a new LiveData and answers at
 * once from the matching storage cache when it can. Otherwise it queues a request on the
 * NovelDataInterface service and posts the server's body, or an error wrapper, from the callback.
 * Successful replies are written back to the storages, so later calls for the same ids skip the
 * network. The object also keeps the reader's current book info and chapter ids, which any caller
 * may set.
 */
package com.bytedance.novel.data

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.bytedance.novel.data.item.NovelChapterInfo
import com.bytedance.novel.data.item.NovelInfo
import com.bytedance.novel.data.net.HttpClient
import com.bytedance.novel.data.net.ResultWrapper
import com.bytedance.novel.data.net.ResultWrapperCallBack
import com.bytedance.novel.data.net.inter.NovelDataInterface
import com.bytedance.novel.data.storage.NovelChapterInfoStorage
import com.bytedance.novel.data.storage.NovelInfoStorage
import com.bytedance.novel.data.storage.getStorageImpl
import unnamed.SdkLogger
import unnamed.SsResponse
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Book infos and catalog entries from the content server, kept in the storages so a second load
 * is answered from memory; and what the reader shows now.
 */
object NovelDataManager {
    private const val TAG = "NovelSdk.NovelDataManager"

    /**
     * Set to true by init, and never cleared in this object.
     */
    val inited = AtomicBoolean(false)

    var currentNovelInfo: NovelInfo? = null

    var currentChapterItemId: String = ""
        private set

    var currentChapterGroupId: String = ""
        private set

    fun init(context: Context) {
        inited.set(true)
    }

    fun setCurrentChapterItemId(itemId: String) {
        currentChapterItemId = itemId
    }

    fun setCurrentChapterGroupId(groupId: String) {
        currentChapterGroupId = groupId
    }

    /**
     * The answer is posted once: the stored info, else the server's (stored when it succeeds).
     */
    @JvmOverloads
    fun getNovelInfoById(
        novelId: String,
        bookId: String = "",
        enterFrom: String = "",
        parentEnterFrom: String = "",
        extra: String = ""
    ): LiveData<ResultWrapper<NovelInfo>> {
        val liveData = MutableLiveData<ResultWrapper<NovelInfo>>()
        val storage = getStorageImpl(NovelInfoStorage::class.java)
        val cache = storage.getCache(novelId)
        if (cache != null) {
            // postValue can be called from any thread; the value reaches observers on the main
            // thread only after this LiveData has been returned.
            liveData.postValue(ResultWrapper(0, "", "", cache))
            return liveData
        }
        api().getNovelInfo(novelId).enqueue(object : ResultWrapperCallBack<NovelInfo>() {
            override fun onSuccess(result: NovelInfo, raw: SsResponse<ResultWrapper<NovelInfo>?>) {
                storage.putCache(novelId, result)
                // Stores the parsed result under novelId before posting, so a later call for that
                // id is answered from the cache.
                liveData.postValue(raw.body)
            }

            override fun onError(t: Throwable) {
                SdkLogger.logDebug(TAG, "[getNovelInfoById] $novelId ${t.message}")
                // Errors become code -1 with the exception's message, or an empty message when the
                // exception has none.
                liveData.postValue(ResultWrapper(-1, t.message ?: ""))
            }
        })
        return liveData
    }

    /**
     * The answer is posted once: the stored entries when all ids are stored, else the server's
     * entries for all ids (stored when it succeeds).
     */
    fun getNovelChapterInfoByIds(
        itemIds: ArrayList<String>,
        bookId: String
    ): LiveData<ResultWrapper<List<NovelChapterInfo>>> {
        val liveData = MutableLiveData<ResultWrapper<List<NovelChapterInfo>>>()
        val storage = getStorageImpl(NovelChapterInfoStorage::class.java)
        // mapNotNull drops the misses, so the sizes match only when every id is cached: three ids
        // with two cached gives 2 against 3, and all three are fetched again. An empty id list
        // matches at once and posts an empty list without any request.
        val cached = itemIds.mapNotNull { storage.getCache(it) }
        if (cached.size == itemIds.size) {
            liveData.postValue(ResultWrapper(0, "", "", cached))
            return liveData
        }
        // The ids go out as one comma-joined string, so a, b and c become "a,b,c".
        api().getChapterInfos(bookId, itemIds.joinToString(","))
            .enqueue(object : ResultWrapperCallBack<List<NovelChapterInfo>>() {
                override fun onSuccess(
                    result: List<NovelChapterInfo>,
                    raw: SsResponse<ResultWrapper<List<NovelChapterInfo>>?>
                ) {
                    // Each returned entry is cached under its own itemId, so ids the server leaves
                    // out of its reply stay uncached.
                    result.forEach { storage.putCache(it.itemId, it) }
                    liveData.postValue(raw.body)
                }

                override fun onError(t: Throwable) {
                    SdkLogger.logDebug(TAG, "[getNovelChapterInfoByIds] $bookId ${t.message}")
                    liveData.postValue(ResultWrapper(-1, t.message ?: ""))
                }
            })
        return liveData
    }

    private fun api(): NovelDataInterface {
        // Looks the service up on every call instead of holding on to it.
        return HttpClient.getInstance().client.getService(NovelDataInterface::class.java)
    }
}
