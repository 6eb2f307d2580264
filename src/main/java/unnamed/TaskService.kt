/*
 * Runs posted Runnables on two long-lived background HandlerThreads, one general and one for
 * database work, shared through the single instance. Both threads start in the constructor. If
 * either thread dies from an uncaught exception, its crash handler discards the queued work and
 * creates a new thread and Handler under the same name. The new thread reuses the same crash
 * handler, so recovery keeps working after repeated crashes.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

internal class TaskService {
    private val tag = "TaskService"
    private val subThreadName = "NOVEL_MAIN_SUB_THREAD"
    private val dbThreadName = "NOVEL_DB_THREAD"
    private var subThread: HandlerThread? = null
    private var subHandler: Handler? = null
    private var dbThread: HandlerThread? = null
    private var dbHandler: Handler? = null
    /**
     * Incremented on each crash of the sub thread.
     */
    private var errorCount: Int = 0
    private var initialized = true

    /**
     * postTask routes only the main, sub and db codes.
     */
    private var mainType = 0
    private val subType = 1
    private val thirdType = 2
    private val fourthType = 3
    private val dbType = 4

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        val instance = TaskService()
    }

    init {
        initThreads()
    }

    private fun initThreads(){
        subThread = HandlerThread(subThreadName)
        subThread?.start()
        // Looper access after start() waits until the new thread has prepared its looper, so the
        // Handler is bound to that thread.
        subHandler = Handler(subThread!!.looper)
        subThread?.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            errorCount++
            SdkLogger.logDebug(tag, "sub thread [uncaughtException] ${t.name} # ${e.message}")
            resetSubThread()
        }
        dbThread = HandlerThread(dbThreadName)
        dbThread?.start()
        dbHandler = Handler(dbThread!!.looper)
        dbThread?.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            SdkLogger.logDebug(tag, "db thread [uncaughtException] ${t.name} # ${e.message}")
            resetDbThread()
        }
    }

    // Drops pending work of the crashed thread and starts a fresh one with the same crash handler
    private fun resetSubThread() {
        // The crash handler is read before the old thread reference is cleared, so the replacement
        // gets the same handler and recovery keeps working after later crashes.
        val crashHandler = subThread?.uncaughtExceptionHandler
        subHandler?.run{
            // Passing null removes every pending callback and message, so tasks queued on the dead
            // looper are discarded rather than rerun.
            removeCallbacksAndMessages(null)
            subThread = null
        }
        subThread = HandlerThread(subThreadName)
        subThread?.start()
        subHandler = Handler(subThread!!.looper)
        subThread?.uncaughtExceptionHandler = crashHandler
    }

    private fun resetDbThread() {
        val crashHandler = dbThread?.uncaughtExceptionHandler
        dbHandler?.run{
            removeCallbacksAndMessages(null)
            dbThread = null
        }
        dbThread = HandlerThread(dbThreadName)
        dbThread?.start()
        dbHandler = Handler(dbThread!!.looper)
        dbThread?.uncaughtExceptionHandler = crashHandler
    }

    private fun postTask(task: Runnable?, type: Int) {
        // Null tasks are ignored. A task posted while its Handler is null is also dropped, because
        // of the safe call.
        if (task == null) return
        if (type == mainType) {
            mainHandler.post(task)
        } else if (type == subType) {
            subHandler?.post(task)
        } else if (type == dbType) {
            dbHandler?.post(task)
        }
    }

    fun postToSubThread(runnable: Runnable) {
        postTask(runnable, subType)
    }

    fun postToDbThread(runnable: Runnable) {
        postTask(runnable, dbType)
    }
}
