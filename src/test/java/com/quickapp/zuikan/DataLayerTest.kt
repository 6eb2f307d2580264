/*
 * Exercises the data layer against the test content server and against small local HttpServers
 * made inside single tests. It covers caching of book info and catalog, replacement of the store's
 * background thread after crashed tasks, and the default data source. It also covers AB vids
 * carried on later requests, the shelf check, the response header check, a parameterless service
 * method, failure callbacks and paragraph parsing. The SDK is started before each test. Callback
 * answers reach the test thread through locked fields or lists.
 */
package com.quickapp.zuikan

import com.bytedance.novel.data.NovelDataManager
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.item.NovelInfo
import com.bytedance.novel.data.net.ResultWrapper
import com.bytedance.novel.data.net.ResultWrapperCallBack
import com.bytedance.novel.data.net.inter.NovelDataInterface
import com.bytedance.novel.data.source.DataCallback
import com.bytedance.novel.data.source.DataResponse
import com.bytedance.novel.data.source.NovelDataSource
import com.bytedance.novel.data.source.NovelRequest
import com.bytedance.novel.data.source.RequestType
import com.sun.net.httpserver.HttpServer
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AbTestManager
import unnamed.BookShelfInfoRequest
import unnamed.BookShelfParams
import unnamed.ContentParser
import unnamed.SdkRuntime
import unnamed.SsResponse
import unnamed.TaskService
import com.belnevio.reader.lib.model.BookData
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The data layer and its transport against the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var server: ContentServer

    @Before
    fun start() {
        server = TestServer.use()
        startSdk()
    }

    /**
     * Counts exact path matches while holding the list's lock, because requests can arrive while
     * the test reads.
     */
    private fun count(path: String) = synchronized(server.requests) { server.requests.count { it == path } }

    @Test
    fun bookInfoAndCatalogLoadFromTheServerOnceThenFromTheStorages() {
        val infoPath = "/api/novel/open/book/info/v1/"
        val catalogPath = "/api/novel/open/book/chapter/info/v1/"
        // Counts are taken first so the asserts compare differences. For example, 3 before becomes
        // 4 after the first load and stays 4 after the second, which comes from the storages.
        val infoCalls = count(infoPath)
        val catalogCalls = count(catalogPath)

        val info = NovelDataManager.getNovelInfoById("1003").let { live -> awaitValue { live.value } }
        assertEquals(0, info.code)
        assertEquals("The Orchard Road", info.data!!.bookName)
        assertEquals(listOf("4001", "4002", "4003"), info.data!!.chapterList)
        // Asks for the catalog by the chapter ids the info returned; needPay is 1 only for the
        // third chapter.
        val catalog = NovelDataManager.getNovelChapterInfoByIds(info.data!!.chapterList, "1003")
            .let { live -> awaitValue { live.value } }
        assertEquals(listOf("Chapter 1 Apples in Spring", "Chapter 2 The Pear Tree", "Chapter 3 The Winter Count"),
            catalog.data!!.map { it.title })
        assertEquals(listOf(0, 0, 1), catalog.data!!.map { it.needPay })
        assertEquals(infoCalls + 1, count(infoPath))
        assertEquals(catalogCalls + 1, count(catalogPath))

        val again = NovelDataManager.getNovelInfoById("1003").let { live -> awaitValue { live.value } }
        // The second loads must not reach the server, including a catalog asked for with a newly
        // built id list.
        val catalogAgain = NovelDataManager.getNovelChapterInfoByIds(arrayListOf("4001", "4002", "4003"), "1003")
            .let { live -> awaitValue { live.value } }
        assertEquals("R. Halloway", again.data!!.author)
        assertEquals("Chapter 2 The Pear Tree", catalogAgain.data!![1].title)
        assertEquals(infoCalls + 1, count(infoPath))
        assertEquals(catalogCalls + 1, count(catalogPath))
    }

    @Test
    fun theStoresBackgroundThreadIsReplacedAfterEachCrash() {
        fun runsOnTheSubThread(): Boolean {
            // Returns true only if a fresh task runs within a second. A refused post is swallowed
            // and leaves the latch at 1, so the result is false.
            val ran = CountDownLatch(1)
            // until the crashed thread's replacement is in place, the host refuses a task for it
            runCatching { TaskService.instance.postToSubThread(Runnable { ran.countDown() }) }
            return ran.await(1, TimeUnit.SECONDS)
        }
        // Two rounds, so the replacement thread is itself crashed and replaced.
        repeat(2) {
            // The throwing task brings down the current background thread; waitFor keeps retrying
            // until a fresh task runs again.
            TaskService.instance.postToSubThread(Runnable { throw IllegalStateException("a failing task") })
            waitFor("a new background thread") { runsOnTheSubThread() }
        }
    }

    @Test
    fun aChapterLoadsThroughTheDefaultDataSource_anUnknownOneGivesNoData() {
        val source = NovelDataSource.getDataSource(null)!!
        val answers = ArrayList<DataResponse>()
        val callback = object : DataCallback {
            override fun onDataResponse(data: DataResponse) {
                answers.add(data)
            }
        }

        // The call both returns the chapter and reports it once to the callback.
        val chapter = source.request(NovelRequest("4002", RequestType.CHAPTER_DETAIL, 0, ArrayList(), HashMap()), callback)
            as NovelChapterDetailInfo
        assertEquals("Chapter 2 The Pear Tree", chapter.title)
        assertTrue(chapter.content, chapter.content.contains("the Iron Pear"))
        // wordNumber must equal, as text, the content's length with tags stripped: "<p>ab</p>"
        // strips to "ab" and gives "2".
        assertEquals(chapter.content.replace(Regex("<[^>]+>"), "").length.toString(), chapter.novelData.wordNumber)
        assertEquals(chapter, answers.single().data)

        val unknown = NovelRequest("9999", RequestType.CHAPTER_DETAIL, 0, ArrayList(), HashMap())
        // An unknown chapter returns null, yet the callback still gets a second answer that
        // carries the request and no data.
        assertNull(source.request(unknown, callback))
        assertEquals(unknown, answers[1].request)
        assertNull(answers[1].data)
    }

    @Test
    fun aBookOpenedOnItsCoverAsksForTheAbAnswerWhoseVidsRideOnLaterRequests_theShelfCheckReportsTheBook() {
        // The lambda passed always returns true, so the test goes on as soon as the reader opens.
        openReader(server, "1002", "3001") { true }
        // experiments.json: the vids of the experiments on the keys the app asks for
        waitFor("the AB answer") { AbTestManager.version == "70011,70023,70031" }

        // The asserts below read status 0 as off the shelf and 1 as on it.
        fun onShelf(bookId: String) = BookShelfInfoRequest().asyncRun(BookShelfParams(bookId, "0")).blockingGet().status
        assertEquals(0, onShelf("1002"))
        // The last shelf-check request must carry the AB version as novel_ab_vids.
        val check = synchronized(server.requests) { server.requestParams.last { it.first == "/api/novel/open/book/bookshelf/check/v1/" } }
        assertEquals("70011,70023,70031", check.second["novel_ab_vids"])

        // Single.create turns the observer-based call into a blocking result. Afterwards book 1002
        // is on the shelf while 1001 stays off.
        Single.create<String> { NovelDataSource.getDataSource(null)!!.addToBookShelf(BookData("1002"), it.asObserver()) }
            .blockingGet()
        assertEquals(1, onShelf("1002"))
        assertEquals(0, onShelf("1001"))
    }

    /**
     * onSubscribe does nothing, and both outcomes pass straight to the emitter.
     */
    private fun SingleEmitter<String>.asObserver() = object : SingleObserver<String> {
        override fun onSubscribe(d: Disposable) {}
        override fun onSuccess(t: String) = this@asObserver.onSuccess(t)
        override fun onError(e: Throwable) = this@asObserver.onError(e)
    }

    @Test
    fun anAnswerThatFailsTheAuthCheckIsRefused() {
        // The same body serves both calls; only the two response headers change between them.
        val answer = """{"code":0,"message":"success","log_id":"","data":{"book_id":"1001","book_name":"Forged"}}"""
        var codes = listOf("7", "1")
        // Port 0 lets the system pick a free port on the loopback address.
        val other = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        other.createContext("/") { exchange ->
            exchange.responseHeaders.add("novel-code", codes[0])
            exchange.responseHeaders.add("novel-code-v", codes[1])
            exchange.responseHeaders.add("Content-Type", "application/json")
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        other.start()
        try {
            val api = SdkRuntime.getInstance().httpEngine
                .createService("http://localhost:${other.address.port}/").getService(NovelDataInterface::class.java)
            fun load(): Any {
                api.getNovelInfo("1001").enqueue(object : ResultWrapperCallBack<NovelInfo>() {
                    override fun onSuccess(result: NovelInfo, raw: SsResponse<ResultWrapper<NovelInfo>?>) {
                        synchronized(this@DataLayerTest) { answered = result }
                    }

                    override fun onError(t: Throwable) {
                        synchronized(this@DataLayerTest) { answered = t }
                    }
                })
                // The local function's this is the test instance, whose lock the callbacks take.
                // Reading clears answered, so the second load cannot see the first load's answer.
                return awaitValue { synchronized(this) { answered }.also { answered = null } }
            }
            // With novel-code 7 the answer reaches onError as a Throwable; with 0 the same body
            // yields the book.
            assertTrue(load() is Throwable)
            codes = listOf("0", "1")
            assertEquals("Forged", (load() as NovelInfo).bookName)
        } finally {
            other.stop(0)
        }
    }

    /**
     * A service interface declared only here, with one GET method and no parameters.
     */
    interface UserInfoApi {
        @unnamed.GetMethod("/api/novel/tpl/user_info/v1/")
        fun userInfo(): unnamed.Call<com.google.gson.JsonObject>
    }

    /** A service method without parameters (the proxy hands it no argument array) gets its call and its answer. */
    @Test
    fun aServiceMethodWithoutParametersGetsItsAnswer() {
        val call = com.bytedance.novel.data.net.HttpClient.getInstance().client.getService(UserInfoApi::class.java).userInfo()
        // Single.create with blockingGet waits for the enqueued call's callback: success passes
        // the body on and failure throws.
        val body = Single.create { e: SingleEmitter<com.google.gson.JsonObject> ->
            call.enqueue(object : unnamed.ResponseCallback<com.google.gson.JsonObject> {
                override fun onResponse(call: unnamed.Call<com.google.gson.JsonObject>, response: SsResponse<com.google.gson.JsonObject>) = e.onSuccess(response.body)
                override fun onFailure(call: unnamed.Call<com.google.gson.JsonObject>, t: Throwable) = e.onError(t)
            })
        }.blockingGet()
        // The body must parse into a JsonObject whose data.is_login is false.
        assertEquals(false, body.getAsJsonObject("data").get("is_login").asBoolean)
    }

    /** A server's error code, an empty answer and an unreachable server each reach onError once; nothing is stored. */
    @Test
    fun failedAnswersReachOnErrorOnceAndAreNotStored() {
        val infoPath = "/api/novel/open/book/info/v1/"
        val infoCalls = count(infoPath)
        // Both loads of the unknown book reach the server, so the count rises by 2 and a failed
        // answer is not stored.
        repeat(2) {
            val unknown = NovelDataManager.getNovelInfoById("9999").let { live -> awaitValue { live.value } }
            assertEquals(-1, unknown.code)
            assertTrue(unknown.message, unknown.message.contains("no book"))
            assertNull(unknown.data)
        }
        assertEquals(infoCalls + 2, count(infoPath))

        val empty = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        empty.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        empty.start()
        // Port 1, where no server is expected to answer.
        val down = 1
        try {
            for (port in listOf(empty.address.port, down)) {
                val answers = ArrayList<Any>()
                SdkRuntime.getInstance().httpEngine.createService("http://localhost:$port/")
                    .getService(NovelDataInterface::class.java).getNovelInfo("1001")
                    .enqueue(object : ResultWrapperCallBack<NovelInfo>() {
                        override fun onSuccess(result: NovelInfo, raw: SsResponse<ResultWrapper<NovelInfo>?>) {
                            synchronized(answers) { answers.add(result) }
                        }

                        override fun onError(t: Throwable) {
                            synchronized(answers) { answers.add(t) }
                        }
                    })
                // After the first answer the test waits 200 ms more, so a second callback would
                // show in the size check.
                awaitValue { synchronized(answers) { answers.firstOrNull() } }
                Thread.sleep(200)
                assertEquals(1, synchronized(answers) { answers.size })
                assertTrue(answers[0] is Throwable)
            }
        } finally {
            empty.stop(0)
        }
    }

    /** A paragraph tag, plain or with attributes, right after an opening one adds none of its characters as text. */
    @Test
    fun aParagraphTagRightAfterAnOpeningOneIsNoText() {
        // The second argument is null. Doubled openings, one with an attribute, must still give
        // exactly the three texts.
        assertEquals(listOf("One", "Two", "Three"),
            ContentParser().parse("<p><p>One</p><p><p class=\"x\">Two</p><p>Three</p>", null))
    }

    /**
     * Written by the callbacks under the test instance's lock and read by load under the same
     * lock.
     */
    private var answered: Any? = null
}
