package unnamed

/**
 * Function object that, each time it is invoked, fetches the client's ReaderConfigManager through
 * getManager.
 */
class ServiceProvider(
    private val client: ReaderClient
): () -> ReaderConfigManager {

    override fun invoke(): ReaderConfigManager {
        return resolveService()
    }

    fun resolveService(): ReaderConfigManager {
        return this.client.getManager(ReaderConfigManager::class.java)
    }
}
