/*
 * Extends the reader client with per-reader state: init parameters parsed from the opening URL, a
 * cache of managers keyed by class name, and a weak reference to the reader view. init must run
 * first to fill the parameters and wire dialog and chapter listeners. The refresh methods empty
 * pages and chapter storage, repaginate the current chapter and dispatch a chapter-changed event.
 * They then re-fetch the chapter's purchase status into the index asynchronously. release destroys
 * the managers and drops the bridge, the view reference, the data source and the dialog manager.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.widget.Toast
import com.bytedance.novel.data.NovelDataManager
import com.bytedance.novel.data.NovelSimpleInfo
import com.bytedance.novel.data.PurchaseStatus
import com.bytedance.novel.data.item.NovelChapterInfo
import com.bytedance.novel.data.item.NovelInfo
import com.bytedance.novel.data.source.DataSource
import com.bytedance.novel.data.source.NovelDataSource
import com.bytedance.novel.data.storage.ChapterDetailStorage
import com.bytedance.novel.data.storage.ChapterPurchaseStorage
import com.bytedance.novel.data.storage.NovelChapterInfoStorage
import com.bytedance.novel.data.storage.SuperStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.service.impl.js.ReaderJSBridge
import com.bytedance.sdk.bridge.model.BridgeResult
import com.belnevio.reader.lib.model.BookData
import com.belnevio.reader.lib.model.ChapterChangedArgs
import com.belnevio.reader.lib.model.ClearArgs
import com.belnevio.reader.lib.model.IndexData
import com.belnevio.reader.lib.model.TaskEndArgs
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import com.bytedance.novel.data.net.ResultWrapper
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Defaults are applied to the builder before it reaches the base constructor.
 */
class ReaderClientWrapper(
    builder: ReaderClient.Builder,
    val lifecycleOwner: LifecycleOwner,
    private val novelDialogManager: NovelDialogManager
) :
    ReaderClient(builder.withDefaults()) {
    private val logTag = "ReaderClientWrapper"
    /**
     * Milliseconds since boot from elapsedRealtime, recorded by init; it stays 0 until then.
     */
    var openTime = 0L
        private set

    /**
     * readerView and release check isInitialized, so reading before setReaderLayout gives null
     * instead of throwing.
     */
    lateinit var readerLayout: WeakReference<NovelReaderView>

    /**
     * One instance per manager class per client; each gets onDestroy and the map is emptied in
     * release.
     */
    private val managers = HashMap<String, BaseManager>()

    var listener: KeyValueStore? = null

    var jsBridge: ReaderJSBridge? = null

    /**
     * A manager is created with newInstance, so a class needs a public no-argument constructor;
     * failures there propagate. Each new manager is attached to this client before it is cached.
     */
    fun <T : BaseManager> getManager(cls: Class<T>): T {
        val manager = managers[cls.name]
        if (manager != null) {
            try {
                return manager as T
            } catch (e: Throwable) {
                // The cached manager has an unexpected type, so replace it with a fresh instance
                ErrorReporter.report("get manager failed it=" + manager.javaClass.name + " and t=" + cls.name)
                val newManager = cls.newInstance()
                newManager.attachClient(this)
                managers[cls.name] = newManager
                return newManager
            }
        }

        // First request for this class.
        val newManager = cls.newInstance()
        newManager.attachClient(this)
        managers[cls.name] = newManager
        return newManager
    }

    /**
     * Per-client parameters, filled by parseUrl in init.
     */
    private var initPara: ReaderInitPara = ReaderInitPara()

    val readerInitPara: ReaderInitPara get() = initPara

    fun setReaderLayout(readerLayout: NovelReaderView) {
        this.readerLayout = WeakReference(readerLayout)
    }

    @Throws(JSONException::class)
    fun init(url: String, novelId: String, context: Context) {
        // Recorded before any parsing, so it marks the start of init.
        openTime = SystemClock.elapsedRealtime()
        // The companion default config is shared by all clients, so each init overwrites it;
        // initPara stays per client.
        defaultConfig.parseUrl(url, novelId, context)
        initPara.parseUrl(url, novelId, context)
        SuperStorage.INSTANCE.attachClient(this)
        // The channel guide counts the distinct chapters read in this reader.
        novelDialogManager.setHost(this)
        // The cover page, once shown, asks for the AB answer whose vids ride on later requests.
        getManager(FlowController::class.java).addListener(ChapterPageListener(this))
        // Unlike the one in refreshReaderAt, this listener does not remove itself, so it reports
        // the current chapter on every task end.
        eventBus.addListener(object : Listener<TaskEndArgs> {
            override fun onEvent(args: TaskEndArgs) {
                novelDialogManager.onChapterRead(currentChapterId)
            }
        })
    }

    val readerView: NovelReaderView?
        get() = if (::readerLayout.isInitialized) {
            readerLayout.get()
        } else null

    /**
     * Example: a current page with chapter id "" returns initPara.chapterId, the id parsed from
     * the init URL.
     */
    val currentChapterId: String
        get() {
            // Falls back to the chapter id from the init URL when there is no current page or its
            // chapter id is empty.
            val chapterId = pageContainer?.getCurrentPage()?.chapterId ?: ""
            return if (TextUtils.isEmpty(chapterId)) {
                initPara.chapterId
            } else chapterId
        }

    /**
     * Example: if there is no cached info for the chapter or its groupId is empty, the current
     * chapter id is returned instead.
     */
    fun getCurrentGroupId(): String {
        val chapterCache = getStorageImpl(NovelChapterInfoStorage::class.java).getCache(
            currentChapterId
        )
        val groupId = chapterCache?.groupId ?: return currentChapterId
        return if (TextUtils.isEmpty(groupId)) currentChapterId else groupId
    }

    /**
     * Null when there is no provider or book data, or the data is not a NovelSimpleInfo.
     */
    val novelInfo: NovelInfo?
        get() {
            val data = bookInfoProvider?.bookData
            return if (data is NovelSimpleInfo) {
                data.novelInfo
            } else null
        }

    fun refreshReader(): BridgeResult = refreshReaderAt(0)

    /**
     * Empties the pages and all three chapter storages, repaginates the current chapter and marks
     * it in the index as the server reports it. The index is passed as the position in the chapter-changed event.
     */
    fun refreshReaderAt(index: Int): BridgeResult {
        SdkLogger.logWarning("NovelSdk.ReaderJSBridge", "refresh reader")
        val chapterId = currentChapterId
        val bookId = bookInfoProvider.bookData.bookId
        // Pages are cleared before storage is emptied and the chapter repaginated, so no page from
        // old data stays on screen.
        pageContainer.clear(ClearArgs())

        val novelStorage = getStorageImpl(NovelChapterInfoStorage::class.java)
        val purchaseStorage = getStorageImpl(ChapterPurchaseStorage::class.java)
        val detailStorage = getStorageImpl(ChapterDetailStorage::class.java)

        // Empties every chapter in the three storages, not just the current one as
        // refreshCurrentChapter does.
        detailStorage.clear()
        novelStorage.clear()
        purchaseStorage.clear()

        (pageContainer as AudioMonitorFrameController).paginateChapter(chapterId)

        val args = ChapterChangedArgs(bookId, chapterId, index)
        // Both refresh paths tag their event with the same source value.
        args.source = 4
        eventBus.dispatch(args)

        // Runs after the storages are emptied, so the purchase status comes back from the server
        // and lands in the index later.
        markPurchaseAsServerReports(bookId, chapterId)

        readerView?.refreshView()

        // One-shot listener: detaches itself after the first task end
        eventBus.addListener(object : Listener<TaskEndArgs> {
            override fun onEvent(taskEndArgs: TaskEndArgs) {
                eventBus.removeListener(this)
                AudioAutoPlayController.notifyAudioStop()
            }
        })

        return BridgeResult.createSuccessResult()
    }

    /**
     * Like refreshReaderAt(0), but it deletes only this chapter from the storages, moves the index
     * to the chapter, and stops audio at once instead of after the next task end.
     */
    fun refreshCurrentChapter() {
        SdkLogger.logWarning("NovelSdk.ReaderJSBridge", "refreshCurrentChapter")
        val chapterId = currentChapterId
        val bookId = bookInfoProvider.bookData.bookId
        pageContainer.clear(ClearArgs())


        val novelStorage = getStorageImpl(NovelChapterInfoStorage::class.java)
        val purchaseStorage = getStorageImpl(ChapterPurchaseStorage::class.java)
        val detailStorage = getStorageImpl(ChapterDetailStorage::class.java)


        purchaseStorage.deleted(chapterId)
        novelStorage.deleted(chapterId)
        detailStorage.deleted(chapterId)


        val cache = novelStorage.getCache(chapterId)
        if (cache != null) {
            cache.setPurchaseStatus(PurchaseStatus.PAID.getValue())
        }

        (pageContainer as AudioMonitorFrameController).paginateChapter(chapterId)

        val args = ChapterChangedArgs(bookId, chapterId, 0)
        args.source = 4
        eventBus.dispatch(args)

        markPurchaseAsServerReports(bookId, chapterId)
        // Moves the index's current position to the refreshed chapter.
        indexProvider.setCurrentIndex(indexProvider.getChapterIndex(chapterId))

        AudioAutoPlayController.notifyAudioStop()
    }



    /**
     * Marks the chapter's index entry paid or not as the server reports it: its catalog entry is
     * asked for again (its storage was emptied) and stored. Assumes every index entry is a
     * NovelChapterItem; any other IndexData subtype throws ClassCastException here.
     */
    private fun markPurchaseAsServerReports(bookId: String, chapterId: String) {
        // The LiveData observer is tied to lifecycleOwner, so nothing is delivered while the owner
        // is inactive. It removes itself on the first callback, so later emissions are ignored. A
        // failed result, an empty list or a chapter missing from the index leaves the index as it
        // is. Otherwise the whole index list is dispatched again.
        val answer = NovelDataManager.getNovelChapterInfoByIds(arrayListOf(chapterId), bookId)
        answer.observe(lifecycleOwner, object : Observer<ResultWrapper<List<NovelChapterInfo>>> {
            override fun onChanged(result: ResultWrapper<List<NovelChapterInfo>>?) {
                answer.removeObserver(this)
                val info = result?.takeIf { it.succeed }?.data?.firstOrNull() ?: return
                val indexData: IndexData = indexProvider.getIndexDataByName(chapterId) ?: return
                (indexData as NovelChapterItem).chapterInfo.purchaseStatus = info.purchaseStatus
                indexProvider.dispatch(indexProvider.indexList)
            }
        })
    }

    fun needsRefresh(): Boolean {
        // True when either flag is set; `or` evaluates both sides.
        return this.initPara.fromFeedRecommendContinue or this.initPara.fromFeed
    }

    fun runWhenReady(callback: Runnable): Boolean {
        return true
    }

    /**
     * The base release runs first, then each manager's onDestroy runs before the map is cleared.
     * The bridge is flagged released before the reference is dropped, so any other holder can see
     * it.
     */
    override fun release() {
        super.release()
        for (entry in managers.entries) {
            entry.value.onDestroy()
        }
        managers.clear()
        if (jsBridge != null) {
            jsBridge!!.hasRelease = true
        }

        jsBridge = null
        if (::readerLayout.isInitialized) {
            readerLayout.clear()
        }
        dataSource?.onDestroy()
        novelDialogManager.release()
    }

    fun addToBookShelf() {
        val data = bookInfoProvider?.bookData
        if (data is NovelSimpleInfo) {
            // "1" marks a book already on the shelf, so no request is made.
            if ("1" == data.inShelf) {
                return
            }

            val callback = BookShelfCallback(data)
            val dataSource = this.dataSource
            dataSource?.addToBookShelf(data, callback)
        }
    }

    /**
     * Inner so the callbacks can update this client's book data and reports.
     */
    inner class BookShelfCallback(private val bookData: BookData) :
        SingleObserver<String> {
        override fun onSuccess(t: String) {
            onBookAdded(t)
        }

        /**
         * Marks the provider's book data in-shelf and assigns it back, reports the event, then
         * asks the data manager for the novel info. The cast holds because addToBookShelf only
         * creates this callback for a NovelSimpleInfo.
         */
        fun onBookAdded(t: String) {
            val data = bookInfoProvider.bookData
            if (data is NovelSimpleInfo) {
                data.inShelf = "1"
                bookInfoProvider.bookData = data
            }

            reportAddToBookshelf()
            NovelDataManager
                .getNovelInfoById((bookData as NovelSimpleInfo).bookId, readerInitPara.dataSourceKey)
            SdkLogger.logDebug("NovelSdk.CustomReaderMenuDialog", "succeed $t")
        }


        override fun onError(e: Throwable) {
            SdkLogger.logDebug("NovelSdk.CustomReaderMenuDialog", "failed " + e.message)
            // Shows a short toast on failure; nothing is retried.
            Toast.makeText(getContext(), "加入书架失败", Toast.LENGTH_SHORT).show()
        }

        override fun onSubscribe(d: Disposable) {}
    }

    /**
     * Keys missing from the fixed init JSON become "" through optString, and without novel info
     * novel_id and genre are "".
     */
    fun reportAddToBookshelf() {
        val reportManager: ReportManager = getManager<ReportManager>(ReportManager::class.java)
        val initParaJson = this.readerInitPara.fixedInitParaObject
        val info: NovelInfo? = novelInfo
        reportManager.report(
            "add_bookshelf", JSONObject().put("log_pb", initParaJson.optString("log_pb"))
                .put("platform", "2")
                .put("button_name", "concern")
                .put("bookshelf_type", "novel")
                .put("novel_id", info?.bookId ?: "")
                .put("is_novel", "1")
                .put("genre", info?.genre ?: "")
                .put("category_name", initParaJson.optString("category_name"))
                .put("item_id", currentChapterId)
                .put("group_id", initParaJson.optString("group_id"))
                .put(
                    "parent_enterfrom",
                    initParaJson.optString("parent_enterfrom", "")
                )
                .put("enter_from", initParaJson.optString("enter_from", ""))
                .put("is_novel_reader", "1")
                .put("category_name", initParaJson.optString("category_name"))
        )
    }

    /**
     * Looked up by key on every access, so the result follows the current init parameters.
     */
    val dataSource: DataSource?
        get() {
            val key = readerInitPara.dataSourceKey
            return NovelDataSource.getDataSource(key)
        }

    /**
     * Back from the menu: true lets the reader finish at once. Nothing holds the reader back, so
     * the Runnable, for a later finish, is not needed.
     */
    fun handleBack(finish: Runnable): Boolean = true

    /**
     * The menu's original-URL line is not hidden; the menu shows it for non-default data sources.
     */
    val isOriginalUrlHidden: Boolean = false

    /**
     * TextUtils.isEmpty is true for both null and "", so either case counts as no key.
     */
    fun hasNoBookId(): Boolean {
        return TextUtils.isEmpty(readerInitPara.dataSourceKey)
    }

    companion object {
        /**
         * Shared by every client; each init overwrites it, so config returns the values from the
         * most recent init.
         */
        private var defaultConfig: ReaderInitPara = ReaderInitPara()

        val config: ReaderInitPara
            get() = defaultConfig
    }
}
