package unnamed

/**
 * Interface for types that accept a RetryCallback through one setter.
 */
interface RetryCallbackHost {

    fun setRetryCallBack(callback: RetryCallback)
}
