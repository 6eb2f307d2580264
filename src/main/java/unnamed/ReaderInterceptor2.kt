package unnamed

open class ReaderInterceptor2 {

    /**
     * By default nothing is intercepted. Subclasses override this to claim a context.
     */
    open fun shouldIntercept(context: InterceptContext): Boolean {
        return false
    }
}
