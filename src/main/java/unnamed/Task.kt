/*
 * Declares an abstract Runnable whose run method each task must supply.
 */
package unnamed

/**
 * A unit of work for TaskExecutor.
 */
abstract class Task : Runnable {
    abstract override fun run()
}
