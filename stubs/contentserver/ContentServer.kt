// Stand-in for the novel content server: not the real server. A small HTTP server on this machine's loopback that
// answers the app's book, catalog, chapter, shelf, AB, VIP and pay calls, computed from the book files in
// stubs/contentserver/books (AB answers from stubs/contentserver/experiments.json). Pay and VIP answers are "unpaid" and "not VIP": only a test's own call to
// recordPurchase or setVip changes that. It sends none of the novel-code headers.
package contentserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

class ContentServer(booksDir: File = File("stubs/contentserver/books")) {
    private val books: Map<String, JSONObject> = booksDir.listFiles { f -> f.name.endsWith(".json") }!!
        .sortedBy { it.name }
        .map { JSONObject(it.readText()) }
        .associateBy { it.getString("book_id") }
    private val experiments: JSONArray = File(booksDir.parentFile, "experiments.json")
        .takeIf { it.exists() }?.let { JSONObject(it.readText()).getJSONArray("experiments") } ?: JSONArray()
    private val cover: ByteArray = File(booksDir.parentFile, "cover.png").readBytes() // every book's placeholder cover
    private val shelf = HashSet<String>()
    private val purchases = HashSet<String>()
    private val autoPay = HashMap<String, Boolean>()
    private var vip = false
    @Volatile private var failing = false
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Every request's path, in order (safe to read while requests come in). */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** Every request's path with its query and body parameters, in order. */
    val requestParams: MutableList<Pair<String, Map<String, String>>> = CopyOnWriteArrayList()

    /** scheme://host:port of the running server: the value of the app's host setting. */
    val baseUrl: String
        get() = "http://localhost:${server.address.port}"

    fun start(): ContentServer {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", e.toString())
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** For tests only: the user has paid for this chapter. */
    fun recordPurchase(bookId: String, itemId: String) {
        synchronized(purchases) { purchases.add("$bookId/$itemId") }
    }

    /** The book's auto-buy state as the app last set it (null: never set). */
    fun autoPay(bookId: String): Boolean? = autoPay[bookId]

    /** For tests only: the user's VIP state. */
    fun setVip(vip: Boolean) {
        this.vip = vip
    }

    /** For tests only: while on, every call is answered with an HTTP 500, as a failing server. */
    fun answerErrors(on: Boolean) {
        failing = on
    }

    /** The link that opens a book's chapter in the reader, as the channel page gives it. */
    fun readerLink(bookId: String, itemId: String): String {
        val detail = "$baseUrl/reader/detail?book_id=$bookId&item_id=$itemId"
        return "snssdk143://novel_business?novel_page_type=novel_reader&url=" + URLEncoder.encode(detail, "UTF-8")
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val p = params(exchange)
        synchronized(requests) {
            requests.add(path)
            requestParams.add(path to p)
        }
        if (failing) return send(exchange, 500, "text/plain", "failing: $path")
        if (path.startsWith("/cover/")) return send(exchange, 200, "image/png", cover)
        val book = p["book_id"]?.let { books[it] }
        when (path.trimEnd('/')) {
            "/feoffline/novel_channel/page/channel.html" -> send(exchange, 200, "text/html", channelPage())
            "/api/novel/open/bookmall/tab/v1" -> ok(exchange, JSONObject().put("books", JSONArray(books.values.map { info(it) })))
            "/api/novel/tpl/user_info/v1" -> ok(exchange, JSONObject().put("is_login", false))
            "/api/novel/open/book/ab/info/v1" -> ok(exchange, abInfo(p["filter_keys"]))
            "/api/novel/account/v1/vip/info" -> ok(exchange, JSONObject().put("is_vip", if (vip) 1 else 0))
            "/api/novel/open/book/info/v1" -> if (book == null) fail(exchange, "no book") else ok(exchange, info(book))
            "/api/novel/open/book/chapter/info/v1" -> if (book == null) fail(exchange, "no book") else {
                val ids = p["item_ids"].orEmpty().split(",").filter { it.isNotEmpty() }
                ok(exchange, JSONArray(chapters(book).filter { it.getString("item_id") in ids }.map { chapterInfo(book, it) }))
            }
            "/api/novel/open/book/chapter/detail/v1" -> {
                val found = books.values.firstNotNullOfOrNull { b ->
                    chapters(b).firstOrNull { it.getString("item_id") == p["item_id"] }?.let { b to it }
                }
                if (found == null) fail(exchange, "no chapter") else ok(exchange, chapterDetail(found.first, found.second))
            }
            "/api/novel/open/book/bookshelf/add/v1" -> if (book == null) fail(exchange, "no book") else {
                synchronized(shelf) { shelf.add(book.getString("book_id")) }
                ok(exchange, JSONObject())
            }
            "/api/novel/open/book/bookshelf/check/v1" -> {
                // the book id comes in the query, the body's identify_data or a header
                val id = p["book_id"] ?: p["identify_data"]?.let { JSONObject(it).optString("book_id") }
                    ?: exchange.requestHeaders.getFirst("book_id")
                ok(exchange, JSONObject().put("status", if (id in shelf) 1 else 0))
            }
            "/api/novel/open/book/auto_pay/set/v1" -> {
                autoPay[p["book_id"].orEmpty()] = p["auto_pay"] == "1" || p["status"] == "1"
                ok(exchange, JSONObject())
            }
            "/api/novel/open/chapter/purchase/info/v1" -> {
                val data = JSONObject().put("book_id", p["book_id"]).put("item_id", p["item_id"]).put("discount_price", PRICE)
                send(exchange, 200, JSON, JSONObject().put("code", "0").put("message", "").put("data", data).toString())
            }
            "/api/novel/open/chapter/purchase/v1", "/api/novel/open/chapter/auto_pay/v1" -> {
                val paid = isPaid(p["book_id"].orEmpty(), p["item_id"].orEmpty())
                val answer = JSONObject().put("code", if (paid) "0" else "-1")
                    .put("message", if (paid) "success" else "unpaid").put("log_id", "")
                send(exchange, 200, JSON, answer.toString())
            }
            else -> send(exchange, 404, "text/plain", "not found: $path")
        }
    }

    /**
     * The experiments (experiments.json) whose key the client asks for: their vids comma-joined, and their parameters
     * merged into one JSON string. No filter keys means every experiment.
     */
    private fun abInfo(filterKeys: String?): JSONObject {
        val keys = filterKeys?.let { k -> JSONArray(k).let { a -> (0 until a.length()).map { a.getString(it) } } }
        val chosen = (0 until experiments.length()).map { experiments.getJSONObject(it) }
            .filter { keys == null || it.getString("key") in keys }
        val parameter = JSONObject()
        chosen.forEach { e -> e.getJSONObject("parameter").let { pm -> pm.keys().forEach { parameter.put(it, pm.get(it)) } } }
        return JSONObject().put("ab_version", chosen.joinToString(",") { it.getString("vid") })
            .put("ab_parameter", parameter.toString())
    }

    private fun chapters(book: JSONObject) = book.getJSONArray("chapters").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun isPaid(bookId: String, itemId: String) = vip || synchronized(purchases) { "$bookId/$itemId" in purchases }

    private fun info(book: JSONObject): JSONObject {
        val id = book.getString("book_id")
        val schema = JSONArray().put(JSONObject().put("Name", book.optString("category")).put("category_schema_url", ""))
        return JSONObject().put("book_id", id).put("book_name", book.getString("book_name"))
            .put("author", book.getString("author")).put("thumb_url", "$baseUrl/cover/$id.png")
            .put("in_bookshelf", if (id in shelf) "1" else "0").put("creation_status", book.optString("creation_status")).put("has_tone", book.optString("has_tone", "0"))
            .put("is_praise_book", book.optString("is_praise_book", "0"))
            .put("genre", book.optString("genre")).put("abstract", book.optString("abstract"))
            .put("score", book.optString("score")).put("category_schema", schema.toString())
            .put("word_number", chapters(book).sumOf { c -> paragraphs(c).sumOf { it.length } }.toString())
            .put("item_list", JSONArray(chapters(book).map { it.getString("item_id") }))
            .put("ad_config", book.optJSONObject("ad_config")) // the book's ad settings, when its file has them
    }

    private fun chapterInfo(book: JSONObject, chapter: JSONObject): JSONObject {
        val bookId = book.getString("book_id")
        val itemId = chapter.getString("item_id")
        val needPay = chapter.optBoolean("need_pay")
        return JSONObject().put("item_id", itemId).put("group_id", itemId).put("book_id", bookId)
            .put("title", chapter.getString("title")).put("need_pay", if (needPay) 1 else 0)
            .put("purchase_status", if (needPay && isPaid(bookId, itemId)) 1 else 0)
    }

    private fun chapterDetail(book: JSONObject, chapter: JSONObject): JSONObject {
        val bookId = book.getString("book_id")
        val itemId = chapter.getString("item_id")
        val locked = chapter.optBoolean("need_pay") && !isPaid(bookId, itemId)
        val novelData = JSONObject().put("group_id", itemId).put("genre", book.optString("genre"))
            .put("free_status", if (chapter.optBoolean("need_pay")) 0 else 1).put("sale_type", 0)
            .put("is_story", "0").put("is_ad_book", "0").put("vip_book", 0)
            .put("word_number", paragraphs(chapter).sumOf { it.length }.toString())
            .put("pay_status", JSONObject().put("auto_pay_status", if (autoPay[bookId] == true) 1 else 0))
        return JSONObject().put("item_id", itemId).put("group_id", itemId).put("title", chapter.getString("title"))
            .put("content", if (locked) "" else text(chapter)).put("novel_data", novelData)
    }

    /** The chapter's text as the app's default source gets it: one <p> element a paragraph. */
    private fun text(chapter: JSONObject): String = paragraphs(chapter).joinToString("") { "<p>$it</p>" }

    private fun paragraphs(chapter: JSONObject): List<String> {
        val paragraphs = chapter.getJSONArray("paragraphs")
        return (0 until paragraphs.length()).map { paragraphs.getString(it) }
    }

    private fun channelPage(): String {
        val items = books.values.joinToString("\n") { b ->
            val first = chapters(b).first().getString("item_id")
            "<li><a href=\"${readerLink(b.getString("book_id"), first)}\">${b.getString("book_name")}</a> ${b.getString("author")}</li>"
        }
        return """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Books</title></head>
<body><h1>Books</h1><ul>
$items
</ul>
<script>
window.__novelBridgeCallback = function (id, result) { console.log(id, JSON.stringify(result)); };
if (window.NovelJsBridge) {
  NovelJsBridge.call(JSON.stringify({func: "novel.fetch", callbackId: "tab", params: {
    url: location.origin + "/api/novel/open/bookmall/tab/v1/", method: "GET", header: "{}", data: "{}",
    params: JSON.stringify({from_scene: 0, is_preload: 0, tracelessReading: 0, with_listen: 0, template: "stream",
      use_visible_refresh: 0, is_fallback: 0}), needCommonParams: true, enablePreLoad: true}}));
}
</script>
</body></html>
"""
    }

    private fun params(exchange: HttpExchange): Map<String, String> {
        val result = HashMap<String, String>()
        fun parse(query: String?) = query?.split("&")?.filter { it.contains("=") }?.forEach {
            val (k, v) = it.split("=", limit = 2)
            result[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
        parse(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (body.startsWith("{")) {
            val json = JSONObject(body)
            json.keys().forEach { result[it] = json.get(it).toString() }
        } else {
            parse(body)
        }
        return result
    }

    private fun ok(exchange: HttpExchange, data: Any) =
        send(exchange, 200, JSON, JSONObject().put("code", 0).put("message", "success").put("log_id", "").put("data", data).toString())

    private fun fail(exchange: HttpExchange, message: String) =
        send(exchange, 200, JSON, JSONObject().put("code", 1).put("message", message).put("log_id", "").toString())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: String) =
        send(exchange, status, "$type; charset=utf-8", body.toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val JSON = "application/json"
        private const val PRICE = 10
    }
}
