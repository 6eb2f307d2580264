/*
 * Holds one process-wide cached thread pool behind getInstance. execute hands each task to that
 * pool, which starts a new thread whenever none is idle.
 */
package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs tasks on a pool of background threads, so a task that waits for another does not stop it.
 */
class TaskExecutor private constructor() {
    /**
     * Threads are named novel-task and marked daemon, so they never keep the process alive.
     */
    private val pool: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "novel-task").apply { isDaemon = true }
    }

    fun execute(task: Task) {
        pool.execute(task)
    }

    companion object {
        private val INSTANCE = TaskExecutor()

        @JvmStatic
        fun getInstance(): TaskExecutor = INSTANCE
    }
}
