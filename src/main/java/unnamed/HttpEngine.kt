/*
 * Abstract network backend: subclasses give a host, run a request and return its response
 * directly, and build a ServiceLocator for a base URL.
 */
package unnamed

import android.content.Context

abstract class HttpEngine {
    companion object

    open fun init(ctx: Context) {
    }

    abstract fun getHost(): String
    abstract fun execute(request: NetworkRequest): NetworkResponse
    abstract fun createService(baseUrl: String): ServiceLocator
}
