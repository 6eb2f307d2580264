/*
 * Looks up the service registered under BUSINESS and asks it to append parameters. With no such
 * service the URL comes back unchanged.
 */
package unnamed

/**
 * URLs of the app's own web pages (the menu's more and gift pages) get the host's common query
 * parameters from the business service before they are routed.
 */
object WebUtil {
    fun getTransformedUrl(url: String): String {
        val service = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
        return service?.appendCommonParams(url) ?: url
    }
}
