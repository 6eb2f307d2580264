/*
 * Cloneable interface; enqueue declares its own type parameter, separate from the interface's T.
 */
package unnamed

interface Call<T> : Cloneable {
    fun <T> enqueue(callback: ResponseCallback<T>)
}
