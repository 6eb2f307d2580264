/*
 * Reads and changes a reader's auto-pay setting, and decides when the auto-pay switch may be
 * shown. The in-memory state starts unset, and until setAutoPayWithCallback writes it, the state
 * is taken from the cached detail of the current page's chapter. A change is sent through the HTTP
 * client obtained in init. On success, the cached detail of every indexed chapter that has one is
 * updated to match. refreshCurrentChapter drops a chapter's cached detail, paginates it again,
 * announces the change and marks the chapter paid in the index.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.novel.data.ChapterPurchaseInfo
import com.bytedance.novel.data.NovelAccountInfo
import com.bytedance.novel.data.PayResponseData
import com.bytedance.novel.data.PurchaseStatus
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.net.HttpClient
import com.bytedance.novel.data.net.inter.SetAutoPayInterface
import com.bytedance.novel.data.storage.ChapterDetailStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.belnevio.reader.lib.model.ChapterChangedArgs
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AutoPayManager : BaseManager() {

    private var hasSetAutoPay = false
    private var disposable: Disposable? = null
    private val bookIds: HashSet<String> = HashSet()
    val purchasedChapters: HashSet<String> = HashSet()

    /**
     * A value of -1 means not yet set in this session; 1 is on and 0 is off, as written by
     * setAutoPayWithCallback and read by isAutoPayEnabled.
     */
    private var autoPayState: Int = -1

    /**
     * Returns the live set itself, so callers that change it change this manager's contents.
     */
    fun getBookIds() = bookIds
    fun setAutoPayState(state: Int) {
        autoPayState = state
    }

    fun getAutoPayState() = autoPayState

    companion object {
        private const val TAG = "NovelSdk.PurchaseManager"

        /**
         * 根据一个充值的类型
         * 全额抵扣，部分抵扣，不抵扣
         */
        fun resolvePayType(purchaseInfo: ChapterPurchaseInfo, accountInfo: NovelAccountInfo): Int {
            // Returns 30 when tickets alone cover the discounted price, 40 when balance plus
            // tickets exceed it, and otherwise 20. For example, ticket 5, balance 10 and price 12
            // give 15 > 12, so the result is 40.
            if (accountInfo.ticket >= purchaseInfo.data.discountPrice) {
                // 完全抵扣的方式
                return 30
            } else if (accountInfo.balance + accountInfo.ticket > purchaseInfo.data.discountPrice) {
                // 部分抵扣
                return 40
            } else {
                // 不抵扣
                return 20
            }
        }
    }


    /**
     * Assigned only by init, which must run first; otherwise reading it in the request raises
     * UninitializedPropertyAccessException.
     */
    lateinit var retrofit: ServiceLocator

    override fun init() {
        retrofit = HttpClient.getInstance().client
    }

    fun isAutoPayEnabled(): Boolean {
        if (autoPayState >= 0) {
            return autoPayState == 1
        } else {
            // With no state set, the answer comes from the cached detail of the chapter on the
            // current page; having no page or no cache entry counts as disabled.
            if (client.pageContainer.currentPage != null) {
                val chapterId = client.pageContainer.currentPage!!.chapterId
                val cache = getStorageImpl(ChapterDetailStorage::class.java).getCache(chapterId)
                return if (cache != null) {
                    cache.novelData.payStatus.autoPayStatus == 1
                } else false
            } else return false
        }
    }


    fun setAutoPay(bookId: String, open: Boolean) {
        setAutoPayWithCallback(bookId, open, null)
    }

    /**
     * Sends bookId with the new state and reports the server's response to callback.
     */
    fun setAutoPayWithCallback(bookId: String, open: Boolean, callback: Observer<PayResponseData>?) {
        SdkLogger.logWarning(TAG, "set auto pay $bookId")
        hasSetAutoPay = true
        // The state changes before the request is sent and stays changed if it fails, so
        // isAutoPayEnabled reports the requested value at once.
        autoPayState = if (open) 1 else 0
        // Observable.create is cold: the request is sent only when a subscriber attaches, which
        // happens just below.
        val source = Observable.create(object : ObservableOnSubscribe<PayResponseData> {
            override fun subscribe(emitter: ObservableEmitter<PayResponseData>) {
                // The state is read again at subscribe time; since subscription follows
                // immediately, it is the value just set.
                retrofit.getService(SetAutoPayInterface::class.java)
                        .set(bookId, getAutoPayState())
                        .enqueue(object : ResponseCallback<PayResponseData> {
                            override fun onFailure(call: Call<PayResponseData>, t: Throwable) {
                                emitter.onError(t)
                            }

                            override fun onResponse(call: Call<PayResponseData>, resp: SsResponse<PayResponseData>) {
                                // A non-2xx HTTP status, a missing body, or a body code other than
                                // "0" each end in onError; only code "0" emits the response.
                                if (!resp.isSuccessful) {
                                    emitter.onError(Throwable("https error:${resp.code}"))
                                } else {
                                    val d = resp.body
                                    if (d != null && TextUtils.equals(d.code, "0")) {
                                        // the book's chapters stored before carry the old state, which a new reader reads
                                        val details = getStorageImpl(ChapterDetailStorage::class.java)
                                        client.indexProvider.indexList.forEach { details.getCache(it.id)?.novelData?.payStatus?.autoPayStatus = if (open) 1 else 0 }
                                        emitter.onNext(d)
                                    } else {
                                        emitter.onError(Throwable("response error code:${resp.body?.code}"))
                                    }
                                }
                            }
                        })
            }
        })
        // A caller's observer gets the result; without one, success and failure are only logged.
        if (callback != null) {
            source.subscribe(callback)
        } else {
            source.subscribe(object : Observer<PayResponseData> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: PayResponseData) {
                    SdkLogger.logDebug(TAG, "set auto pay success:${t.logId}")
                }

                override fun onError(e: Throwable) {
                    SdkLogger.logDebug(TAG, "set auto pay failed:$e")
                }

                override fun onComplete() {
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }


    /**
     * Checks run in order, and the first match hides the switch: no SDK channel from the BUSINESS
     * service (a missing service counts as empty), a story book, an ad book, a whole-book
     * purchase, a VIP book for a VIP user, a free book, and then any VIP user.
     */
    fun canShowAutoPaySwitch(chapter: NovelChapterDetailInfo): Boolean {
        // 未登录不展示该开关
        if (TextUtils.isEmpty((ServiceRegistry.getService("BUSINESS") as NovelBusinessService?)?.getSdkChannel())) {
            SdkLogger.logWarning(TAG, "hide auto pay switch because unLogin")
            return false
        }
        if (chapter.isStoryBook()) {
            SdkLogger.logWarning(TAG, "hide auto pay switch because is story book")
            return false
        }

        if (chapter.isAdBook()) {
            SdkLogger.logWarning(TAG, "hide auto pay switch because it is ad book")
            return false
        }

        if (chapter.isBookBuy()) {
            SdkLogger.logWarning(TAG, "hide auto pay switch because it is whole book buy")
            return false
        }

        if (isVipBookForVipUser(chapter)) {
            SdkLogger.logWarning(TAG, "hide auto pay switch because it is vip look vip book")
            return false
        }

        if (chapter.isFreeBook()) {
            SdkLogger.logWarning(TAG, "hide auto pay switch because it is free book")
            return false
        }

        val userManager = client.getManager(UserManager::class.java)

        if (userManager.isVip()) {
            SdkLogger.logInfo(TAG, "hide auto pay switch because user is vip")
            return false
        }
        return true
    }

    /**
     * True only when the chapter's vipBook flag is exactly 1 and the user manager reports VIP.
     */
    fun isVipBookForVipUser(chapter: NovelChapterDetailInfo): Boolean {

        val isVipBook = chapter.novelData.vipBook == 1

        val userManager = client.getManager(UserManager::class.java)

        return isVipBook && userManager.isVip()
    }


    /**
     * 刷新章节详情页面并重新分页
     * @param bookId String
     * @param chapterId String
     */
    fun refreshCurrentChapter(bookId: String, chapterId: String) {
        SdkLogger.logWarning(TAG, "refreshCurrentChapter")
        // the stored copy is the one without the text: the chapter is fetched again
        getStorageImpl(ChapterDetailStorage::class.java).deleted(chapterId)
        (client.pageContainer as AudioMonitorFrameController).let {
            // The page container is cast to AudioMonitorFrameController; any other container type
            // throws ClassCastException here.
            it.paginateChapter(chapterId)
        }
        // 通知章节变更事件
        val event = ChapterChangedArgs(bookId, chapterId, 0)
        event.source = 4
        client.eventBus.dispatch(event)
        // A chapter missing from the index is not marked paid. Otherwise it is marked PAID, and
        // the same list is dispatched again so readers of the index see it.
        client.indexProvider.getIndexDataByName(chapterId)?.let {
            (it as NovelChapterItem).chapterInfo.purchaseStatus = PurchaseStatus.PAID.value
            client.indexProvider.dispatch(client.indexProvider.indexList)
        }
    }
}
