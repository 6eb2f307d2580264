package unnamed

import com.bytedance.novel.view.shelf.ShelfTipView
import java.util.Timer
import java.util.TimerTask

/**
 * 书架浮层定时器
 * 与视图结合
 * 完成以后view 变成可见
 * */
class ShelfTipTimer(private val shelfTipView: ShelfTipView) : ShelfTipCallback {

    private var running = true
    private var readerClient: ReaderClient? = null
    private var timer = Timer()

    private var timerTask = newTimerTask()

    private fun newTimerTask(): TimerTask = object : TimerTask(){
        override fun run() {
            if(isRunning()){
                // Runs on the Timer's own thread, not the main thread.
                onTimeout()
            }
        }

    }
    override fun stop() {
        running = false
        timerTask.cancel()
        timer.cancel()
    }

    fun isRunning(): Boolean {
        return running
    }

    override fun start(readerClient: ReaderClient?) {
        this.readerClient = readerClient
        readerClient?.let {
            shelfTipView.applyTheme(it.config.screenHeight)
        }
        // The first tip comes after 15 minutes; after resetTimer the wait is 30 minutes.
        timer.schedule(timerTask, 15 * 60 * 1000L)
    }

    fun onTimeout() {
        shelfTipView.show()
    }

    fun onResume() {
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
        timer.cancel()
        // 已取消的 Timer 和已调度的 TimerTask 不能再次调度
        timer = Timer()
        timerTask = newTimerTask()
        timer.schedule(timerTask, 30 * 60 * 1000L)
    }

}
