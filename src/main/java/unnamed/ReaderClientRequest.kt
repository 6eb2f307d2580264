package unnamed

/**
 * Pairs a reader client with a URL and exposes them as a NovelModuleContext.
 */
class ReaderClientRequest(private val client: ReaderClientWrapper, private val url: String) : NovelModuleContext
