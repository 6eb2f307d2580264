package unnamed

/**
 * Pairs a reader client with a URL and exposes them as a ReaderContext.
 */
class ReaderClientRequest(private val client: ReaderClientWrapper, private val url: String) : ReaderContext
