/*
 * Error consumer that discards every Throwable, so a failed Single never reaches RxJava's default
 * error handler.
 */
package unnamed

import io.reactivex.functions.Consumer

object IgnoreErrorCallback : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
