package unnamed

/**
 * Open subclass of ExtendedPageData that adds no members of its own.
 */
open class ReaderInterceptorAdapter : ExtendedPageData() {

}
