/*
 * Base intercept hook that declines every context unless a subclass overrides it.
 */
package unnamed

open class InterceptListener {

    /**
     * By default nothing is intercepted. Subclasses override this to claim a context.
     */
    open fun shouldIntercept(context: InterceptContext): Boolean {
        return false
    }
}
