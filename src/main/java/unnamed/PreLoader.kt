/*
 * Prefetches responses keyed by PreLoadItem so that a later request can reuse them. preload stores
 * an unstarted FutureTask in the tasks map and hands it to TaskExecutor. The task builds a query
 * URL and runs it through the host's HttpEngine. getCached finds that entry and queues a
 * PreLoadHitTask, which waits for the result, passes it to the callback and drops the entry.
 */
package unnamed

import android.net.Uri
import com.google.gson.reflect.TypeToken
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask
import com.bytedance.novel.data.net.HttpClient

class PreLoader {

    /**
     * Read and written from callers and executor threads; holds one task per item, with a newer
     * preload overwriting the older entry.
     */
    private val tasks = ConcurrentHashMap<PreLoadItem, FutureTask<NetworkResponse?>>()

    fun preload(data: PreLoadItem?) {
        if (data != null) {
            SdkLogger.logWarning(TAG, "[load] ${data.url}")

            // A still-running entry blocks a duplicate preload; a finished or cancelled one is
            // replaced, so the item is fetched again.
            val task = tasks[data]
            if (task != null && !task.isDone && !task.isCancelled) {
                SdkLogger.logWarning(TAG, "[load] running")
                return
            }

            val futureTask = FutureTask<NetworkResponse?> {
                SdkLogger.logWarning(TAG, "[load] loadStart")
                performRequest(data)
            }
            // Stored before execution, so a getCached that arrives before the request starts still
            // finds the task and waits on it.
            tasks[data] = futureTask
            TaskExecutor.getInstance().execute(PreLoadFutureTask(futureTask))
        } else {
            SdkLogger.logDebug(TAG, "[load] null")
        }
    }

    fun preloadIfEnabled(data: PreLoadItem?) {
        if (enabled) preload(data)
    }

    /**
     * Returns true as soon as a hit task is queued; the callback runs later on an executor thread,
     * and not at all for a null response. Returns false when disabled or when no entry matches.
     */
    fun getCached(item: PreLoadItem, callback: ((response: NetworkResponse) -> Unit)?): Boolean {
        if (enabled) {
            SdkLogger.logWarning(TAG, "[get] get task ${item.url}")
            tasks.forEach { (t, u) ->
                if (t == item && (u.isDone || (!u.isDone && !u.isCancelled))) {
                    SdkLogger.logWarning(TAG, "[get] hit task")
                    TaskExecutor.getInstance().execute(
                        PreLoadHitTask(
                            u,
                            t,
                            this,
                            item,
                            callback
                        )
                    )
                    return true
                }
            }
            SdkLogger.logWarning(TAG, "[get] no task")
        }
        return false
    }

    private fun performRequest(data: PreLoadItem): NetworkResponse? {
        var url = data.url
        // Example: "book/info" becomes "/book/info" and is appended to the base URL with its
        // trailing slash removed; a full https URL stays as it is.
        if (!url.startsWith("https://")) {
            if (!url.startsWith("/")) {
                url = "/$url"
            }
            val host = HostApplication.findInstance()?.httpEngine?.getHost()
            // A host without a scheme is reached over https, as HttpClient does.
            url = HttpClient.baseUrl(host ?: "").trimEnd('/') + url
        }
        var para = ""
        data.data.entrySet().forEachIndexed { index, entry ->
            val k = entry.key
            val v = entry.value.asString
            para += "&${URLEncoder.encode(k)}=${URLEncoder.encode(v)}"
        }
        val builder = Uri.parse(url).buildUpon()
        // Each extraHeaders entry goes into the query string, not the HTTP headers, ahead of the
        // item's own data.
        if (data.needCommonParams) {
            HostApplication.findInstance()?.dialogHelper?.extraHeaders?.apply {
                forEach {
                    builder.appendQueryParameter(it.key, it.value)
                }
            }
        }
        data.data.entrySet().forEachIndexed { index, entry ->
            val k = entry.key
            val v = entry.value
            builder.appendQueryParameter(k, v.asString)
        }

        url = builder.build().toString()
        // Only the exact string "POST" selects form encoding; "post" or "GET" gets JSON.
        val mediaType = if (data.method == "POST") {
            "application/x-www-form-urlencoded"
        } else {
            "application/json"
        }
        // Every method sends its parameters in the URL with an empty body. The result is null
        // without a HostApplication or httpEngine, and an exception from execute is kept in the
        // FutureTask.
        val response = HostApplication.findInstance()?.httpEngine?.execute(NetworkRequest(
            url,
            data.method,
            "",
            mediaType,
            HashMap<String, String>(),
            null,
            null
        ))
        SdkLogger.logWarning(TAG, "[request] finish")
        return response
    }

    /**
     * Only logs; map entries and running requests stay as they are.
     */
    fun destroy() {
        SdkLogger.logDebug(TAG, "[destroy]")
    }

    class PreLoadHitTask(private val task: FutureTask<NetworkResponse?>,
                         private val key: PreLoadItem,
                         private val preLoader: PreLoader,
                         private val data: PreLoadItem,
                         private val callback: ((response: NetworkResponse) -> Unit)?) : Task() {
        override fun run() {
            SdkLogger.logWarning(TAG, "[get] task running")
            // Blocks this executor thread until the preload completes (a failed or cancelled one
            // gives null). The entry is then removed, unless a newer preload replaced it, so each
            // preload serves a single hit.
            val result = try { task.get() } catch (e: Exception) { null }
            if (result != null) callback?.invoke(result)
            SdkLogger.logWarning(TAG, "[get] task finish")
            if (preLoader.tasks.remove(key, task)) task.cancel(false)
        }
    }

    /**
     * Adapts a FutureTask to the executor's Task type; run computes and stores the response, and
     * has no effect if the task was cancelled or has already run.
     */
    class PreLoadFutureTask(private val task: FutureTask<NetworkResponse?>) : Task() {
        override fun run() {
            task.run()
        }
    }

    companion object {
        /**
         * Shared by all instances and false at first; preload itself ignores it.
         */
        private var enabled = false

        fun setEnabled(v: Boolean) {
            enabled = v
        }

        fun enable() {
            setEnabled(true)
        }

        private val TAG = SdkLogger.buildTag("PreLoader")

        /**
         * Decodes the input first (%XX escapes become characters, "+" becomes a space) and then
         * parses a JSON array. A null input or any error returns null, and elements may be null.
         */
        fun parseItems(json: String?): Array<PreLoadItem?>? {
            var items: Array<PreLoadItem?>? = null
            if (json != null) {
                try {
                    items = GsonHolder.getGson().fromJson<Any>(URLDecoder.decode(json), object : TypeToken<Array<PreLoadItem?>>() {}.type) as Array<PreLoadItem?>
                } catch (e: Throwable) {
                }
            }
            return items
        }
    }
}
