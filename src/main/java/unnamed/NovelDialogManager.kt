/*
 * Decides when a channel guide dialog may show while reading, and records each showing.
 * onChapterRead collects distinct chapter ids. Once enough are read and login is not required, it
 * counts a showing and saves the time and total to keyValueStore. shouldShow adds the limits: not
 * on an ad page, not after a channel move, not while a dialog shows, not within the configured
 * interval, and not past the total cap. The counters load from the store at construction, so
 * limits hold across sessions; release commits the store.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.belnevio.reader.lib.model.PageData

class NovelDialogManager(private val activity: Activity, private val keyValueStore: KeyValueStore?) {
    private val TAG = "NovelDialogManager"

    private val showTotalKey = "key_channel_dialog_show_total"
    private val showTimeKey = "key_channel_dialog_show_time"
    private val moveChannelKey = "key_channel_move_channel"

    private var host: ReaderClientWrapper? = null
    private var businessService: NovelBusinessService? = null
    private val readChapterIds = mutableSetOf<String>()

    /**
     * A null store starts every counter at zero and saves nothing.
     */
    private var showCount = keyValueStore?.getInt(showTotalKey, 0) ?: 0
    private var hasMovedChannel = keyValueStore?.getBoolean(moveChannelKey, false) ?: false
    private var dialogShowing = false
    private var dialogConfig = SettingsRegistry.channelGuideConfig
    private var lastShowTime = keyValueStore?.getLong(showTimeKey, 0L) ?: 0L
    private var chapterId = ""
    private var bookId = ""
    private var lastChapterId = ""
    private var mainHandler = Handler(Looper.getMainLooper())

    init {
        businessService = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
    }

    fun setHost(readerClient: ReaderClientWrapper?) {
        host = readerClient
    }

    fun shouldShow(page: PageData?): Boolean {
        if (page != null && ReaderAdHelper.isAdPage(page)) {
            return false
        }
        val curTime = System.currentTimeMillis()
        // Elapsed time is in seconds. Example: last shown 90 s ago with freqTime 60 passes. A
        // lastShowTime of 0 (never shown) always passes.
        val delayTime = (curTime - lastShowTime) / 1000
        return !hasMovedChannel
                && !dialogShowing
                && ((delayTime) > dialogConfig.freqTime)
                && showCount < dialogConfig.totalLimitShowCount
    }

    fun onChapterRead(chapterId: String, isInAuthorBook: Boolean = true) {
        this.chapterId = chapterId
        if (!dialogConfig.enabled) {
            return
        }
        // readChapterIds is a set, so rereading a chapter does not raise the count.
        this.readChapterIds.add(chapterId)

        SdkLogger.logWarning(TAG, "[onChapterRead] $chapterId $dialogShowing $hasMovedChannel")

        // The trigger needs chapterCount + 1 distinct chapters; with chapterCount 2, the third
        // distinct chapter read fires it.
        if (readChapterIds.isNotEmpty() && !isBusinessBlocked && readChapterIds.size >= dialogConfig.chapterCount + 1
        ) {
            // When SdkController.isReady() is true, this gate is skipped, so neither shouldShow
            // nor isInAuthorBook can stop the showing.
            if (!SdkController.isReady() && (!shouldShow(host?.pageContainer?.currentPage) || !isInAuthorBook)) {
                return
            }

            // The book id is taken from the host only once and is kept after that.
            if (TextUtils.isEmpty(this.bookId)) {
                this.bookId = host?.novelInfo?.bookId ?: ""
            }

            this.showCount = this.showCount + 1
            this.dialogShowing = true
            this.lastChapterId = this.chapterId
            this.lastShowTime = System.currentTimeMillis()

            SdkLogger.logWarning(TAG, "[onChapterRead] show dialog")

            keyValueStore?.putLong(showTimeKey, lastShowTime)
            keyValueStore?.putInt(showTotalKey, showCount)
        }
    }

    fun release() {
        mainHandler.removeCallbacksAndMessages(null)
        businessService = null
        // Calls commit on the store after pending main-thread callbacks are removed and the
        // service reference is dropped.
        keyValueStore?.commit()
    }

    /**
     * Without a registered business service this is false, so login never blocks the dialog.
     */
    private val isBusinessBlocked: Boolean
        get() = businessService?.isLoginRequired() ?: false
}
