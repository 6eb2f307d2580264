/*
 * Collects one request's url, headers, body and content type through setters, and sync reads them,
 * so the setters must run first. sync blocks the current thread, while enqueue runs sync on a
 * shared daemon pool and reports to an ExecutorCallback. formUrlParam and jsonParam overwrite each
 * other's body and content type.
 */
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One HTTP request over HttpURLConnection: set the url, headers and body, then run it with sync()
 * on this thread or enqueue() on a pool thread. Header names in the response are lower case.
 */
class NetExecutor(private val method: String) {
    private var url: String? = null
    private val headers = LinkedHashMap<String, String>()
    private var body: String? = null
    private var contentType: String? = null

    fun url(url: String?) {
        this.url = url
    }

    /**
     * A null value is dropped. A repeated key keeps its first position but takes the newest value.
     */
    fun header(key: String, value: String?) {
        if (value != null) {
            headers[key] = value
        }
    }

    fun formUrlParam(params: HashMap<String, String>) {
        // Each key and value is UTF-8 encoded, so {"a": "1 2"} becomes "a=1+2". Pair order follows
        // the HashMap's iteration.
        body = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        contentType = "application/x-www-form-urlencoded"
    }

    fun jsonParam(json: String?) {
        body = json
        contentType = "application/json; charset=utf-8"
    }

    @Throws(IOException::class)
    fun sync(): ExecutorResponse? {
        // A missing url throws an IOException, so under enqueue it reaches onFailure.
        val connection = URL(url ?: throw IOException("no url")).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            for ((key, value) in headers) {
                connection.setRequestProperty(key, value)
            }
            val data = body
            // Only POST writes the body and Content-Type. Other methods ignore any body that was
            // set, and a POST with no body sends zero bytes.
            if (method == "POST") {
                connection.doOutput = true
                contentType?.let { connection.setRequestProperty("Content-Type", it) }
                connection.outputStream.use { it.write((data ?: "").toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // Status 400 and above reads errorStream, which can be null. The ?: below then yields
            // empty text.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            val responseHeaders = HashMap<String, String>()
            // The status line comes with a null key and is skipped. Names are lowercased and
            // repeated values are joined with commas, so a header with values ["a", "b"] becomes
            // "a,b".
            for ((key, values) in connection.headerFields) {
                if (key != null && values.isNotEmpty()) {
                    responseHeaders[key.lowercase()] = values.joinToString(",")
                }
            }
            return ExecutorResponse(code, responseHeaders, text)
        } finally {
            connection.disconnect()
        }
    }

    fun enqueue(callback: ExecutorCallback) {
        // Any Exception from sync is passed on as an IOException, either as it is or wrapped.
        // onFailure therefore always receives one, and onResponse is not called.
        pool.execute {
            val response = try {
                sync()
            } catch (e: Exception) {
                callback.onFailure(this, e as? IOException ?: IOException(e))
                return@execute
            }
            callback.onResponse(this, response)
        }
    }

    companion object {
        /**
         * The cached pool reuses idle threads and adds a thread when all are busy. Daemon threads
         * do not keep the JVM alive.
         */
        private val pool: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "novel-net").apply { isDaemon = true }
        }
    }
}
