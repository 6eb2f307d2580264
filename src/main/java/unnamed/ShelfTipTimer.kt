package unnamed

import com.bytedance.novel.view.shelf.ShelfTipView
import android.os.Handler
import android.os.Looper

/**
 * 书架浮层定时器
 * 与视图结合
 * 完成以后view 变成可见
 * */
class ShelfTipTimer(private val shelfTipView: ShelfTipView) : ShelfTipCallback {

    private var running = true
    private var readerClient: ReaderClient? = null
    /**
     * Counts the reading time on the main thread, which shows the tip.
     */
    private val timer = Handler(Looper.getMainLooper())

    private val timerTask = Runnable {
        if(isRunning()){
            onTimeout()
        }
    }
    override fun stop() {
        running = false
        timer.removeCallbacks(timerTask)
    }

    fun isRunning(): Boolean {
        return running
    }

    override fun start(readerClient: ReaderClient?) {
        this.readerClient = readerClient
        readerClient?.let {
            shelfTipView.applyTheme(it.config.theme)
        }
        // The first tip comes after 15 minutes; after resetTimer the wait is 30 minutes.
        timer.postDelayed(timerTask, 15 * 60 * 1000L)
    }

    fun onTimeout() {
        shelfTipView.show()
    }

    fun onAddClicked() {
        // The tip's add icon and wording: the book goes on the shelf and the tip closes.
        (readerClient as? ReaderClientWrapper)?.addToBookShelf()
        shelfTipView.hide()
    }

    /**
     * Called once the tip is hidden. The countdown started when it showed keeps running, so the
     * next tip comes when it ends.
     */
    override fun onClose() {
    }


    /**
     * 重置定时器
     */
    override fun resetTimer() {
        // Starts a new 30 minute countdown. It no longer hides the tip: show() calls it, so the tip
        // was removed as soon as it was added.
        timer.removeCallbacks(timerTask)
        timer.postDelayed(timerTask, 30 * 60 * 1000L)
    }

}
