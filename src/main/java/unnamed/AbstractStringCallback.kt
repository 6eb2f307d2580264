package unnamed

/**
 * Subclasses may override invokeWithDefault to pass another value.
 */
abstract class AbstractStringCallback {
    /**
     * Passes the default value "0" to [callback].
     */
    open fun invokeWithDefault(callback: (String) -> Unit) {
        callback.invoke("0")
    }
}
