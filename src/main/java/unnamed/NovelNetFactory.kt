/*
 * The host's HTTP engine: it reads the host from preferences, sends requests through
 * NetRequestHelper and builds services with RetrofitBridge.
 */
package unnamed

import android.content.Context

/**
 * The host's HttpEngine. The content host is a setting: preferences "novel_net", key "host": scheme://host:port, or host:port for https.
 */
class NovelNetFactory : HttpEngine() {
    override fun getHost(): String {
        // With no runtime, no app context or no stored host, the result is an empty string, never
        // null.
        return SdkRuntime.getInstance()?.appContext?.getSharedPreferences("novel_net", Context.MODE_PRIVATE)?.getString("host", "") ?: ""
    }

    override fun execute(request: NetworkRequest): NetworkResponse {
        // A null result becomes an empty NetworkResponse, so execute never returns null.
        return NetRequestHelper.request(request) ?: NetworkResponse()
    }

    override fun createService(baseUrl: String): ServiceLocator {
        return RetrofitBridge(baseUrl)
    }
}
