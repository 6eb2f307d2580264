/*
 * Receives the outcome of NetExecutor.enqueue on a pool thread: either onFailure or onResponse.
 */
package unnamed

import java.io.IOException

/**
 * The end of an enqueued NetExecutor request: an answer, or the IOException that stopped it.
 */
abstract class ExecutorCallback {
    abstract fun onFailure(call: NetExecutor?, e: IOException?)

    abstract fun onResponse(call: NetExecutor?, response: ExecutorResponse?)
}
