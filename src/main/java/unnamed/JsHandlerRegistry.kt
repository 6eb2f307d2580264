/*
 * In-memory map from a web view key to the handlers registered for it, filled and drained by
 * register and unregister. Readers receive new lists rather than the stored ones.
 */
package unnamed

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

object JsHandlerRegistry {

    private val webViewHandlers = ConcurrentHashMap<String, ArrayList<JsHandler>>()

    fun getHandlers(webView: JsWebView): ArrayList<JsHandler> {
        val key = webView.getKey()
        // An unknown key gives an empty list, and changing the returned copy leaves the registry
        // untouched.
        val handlers : ArrayList<JsHandler> = webViewHandlers[key] ?: ArrayList()
        val copyHandlers = ArrayList<JsHandler>()
        copyHandlers.addAll(handlers)
        return copyHandlers
    }

    fun getAllHandlers(): List<JsHandler> {
        val handlers = ArrayList<JsHandler>()
        // Takes only the first handler of each non-empty key, so a→[h1,h2] and b→[] give [h1].
        webViewHandlers.map { entry ->
            if (entry.value.size > 0) {
                handlers.add(entry.value[0])
            }
        }
        return handlers
    }

    fun getSupportNames(webView: JsWebView): ArrayList<String> {
        val names = ArrayList<String>()
        getHandlers(webView).map {
            names.addAll(it.getSupportName())
        }
        return names
    }

    fun addHandler(key: String, jsHandler: JsHandler) {
        // The first call for a key creates its list and later calls append, so a handler added
        // twice is listed twice.
        if (!webViewHandlers.containsKey(key)) {
            webViewHandlers[key] = ArrayList<JsHandler>()
        }
        val list = webViewHandlers[key]
        list?.run {
            add(jsHandler)
            webViewHandlers[key] = this
        }
    }

    fun removeHandler(key: String, jsHandler: JsHandler) {
        if (webViewHandlers.containsKey(key)) {
            SdkLogger.logDebug("INovelJSHandlerInterface", "[register] key is empty")
            val list = webViewHandlers[key]
            list?.remove(jsHandler)
        }
    }
}
