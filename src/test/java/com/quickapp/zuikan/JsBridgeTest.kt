/*
 * Drives the novel bridge of a NovelWebActivity from the test. It opens the activity through the
 * SDK router, finds its WebView and hands JSON calls straight to the registered JavaScript
 * interface. Each call carries a unique callback id. The answer is read back by matching the last
 * script the WebView evaluated against the callback prefix for that id. Bridge behaviour is
 * checked through the shared ContentServer's request log, the recorded log events, dialogs, toasts
 * and the activity's own state. Calls that reply only after UI work are sent with send and
 * answered later, once the main looper has been idled.
 */
package com.quickapp.zuikan

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.bytedance.novel.channel.NovelWebActivity
import com.bytedance.sdk.bridge.JsBridgeDelegate
import contentserver.ContentServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppLogInitializer
import unnamed.NovelSchemeBuilder
import unnamed.SdkController
import java.net.URLEncoder

/**
 * A page's bridge calls on a NovelWebActivity opened by a novel_webview link, sent as the page's script
 * sends them (the WebView runs no script here), answered through window.__novelBridgeCallback.
 */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    /**
     * This is the shared test server. Its request log can hold requests from earlier tests, so the
     * counts below are always taken relative to a value read first.
     */
    private lateinit var server: ContentServer
    private lateinit var activity: NovelWebActivity
    private lateinit var web: WebView
    /**
     * Supplies callback ids cb0, cb1 and so on, so that every answer within one test can be told
     * apart.
     */
    private var nextId = 0

    @Before
    fun openPage() {
        // TestServer.use must run before startSdk so that the SDK is started with this server
        // already in place.
        server = TestServer.use()
        startSdk()
    }

    /** Opens [url] through a novel_webview link, with [preloadInfo] as its preload_info. */
    private fun open(url: String, preloadInfo: JSONArray? = null): android.content.Intent {
        // A plain host activity is needed because SdkController.openUri starts the web page from
        // an existing activity, and its shadow records the intent.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        var link = NovelSchemeBuilder.buildUrl(url)
        // The preload list is URL-encoded JSON appended to the link the builder returns. Without a
        // preload list the link is used as built.
        preloadInfo?.let { link += "&preload_info=" + URLEncoder.encode(it.toString(), "UTF-8") }
        SdkController.openUri(from, Uri.parse(link), Bundle(), null)
        // The intent the router started is taken back from the shadow and used to build the real
        // NovelWebActivity, so the test goes through the same routing as the app.
        val intent = shadowOf(from).nextStartedActivity
        activity = Robolectric.buildActivity(NovelWebActivity::class.java, intent).setup().get()
        // This must run after setup(), because the WebView is searched for in the laid-out content
        // view.
        web = activity.findViewById<ViewGroup>(android.R.id.content).let { findWebView(it) }
        return intent
    }

    /**
     * Searches depth-first. A WebView child is returned at once, and the first nested ViewGroup's
     * result is returned as it is, so the WebView has to lie on that path.
     */
    private fun findWebView(group: ViewGroup): WebView {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is WebView) return child
            if (child is ViewGroup) return findWebView(child)
        }
        throw AssertionError("no WebView")
    }

    /**
     * Builds the same message the page script sends to the bridge and returns the callback id
     * without waiting for any answer.
     */
    private fun send(func: String, params: JSONObject = JSONObject()): String {
        val id = "cb${nextId++}"
        val bridge = shadowOf(web).getJavascriptInterface(JsBridgeDelegate.INTERFACE_NAME) as JsBridgeDelegate.JsInterface
        bridge.call(JSONObject().put("func", func).put("params", params).put("callbackId", id).toString())
        return id
    }

    /** The answer the page's callback gets for [id]. */
    private fun answer(id: String): JSONObject {
        // Answers are delivered as a script that calls window.__novelBridgeCallback with the
        // quoted id followed by the JSON reply. Only a script with exactly this prefix counts as
        // the answer to this id.
        val prefix = "window.__novelBridgeCallback && window.__novelBridgeCallback(${JSONObject.quote(id)},"
        // Only the most recently evaluated script is checked, so an answer must be read before a
        // later call replaces it.
        val script = awaitValue { shadowOf(web).lastEvaluatedJavascript?.takeIf { it.startsWith(prefix) } }
        // Removing the prefix and the closing parenthesis leaves only the JSON argument.
        return JSONObject(script.removePrefix(prefix).removeSuffix(")"))
    }

    private fun call(func: String, params: JSONObject = JSONObject()) = answer(send(func, params))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The server records requests from its own threads, so the list is read while holding its
     * lock.
     */
    private fun count(path: String) = synchronized(server.requests) { server.requests.count { it == path } }

    @Test
    fun aNovelWebviewLinkOpensTheWebPageWithItsBridge() {
        val url = server.baseUrl + "/feoffline/novel_channel/page/search.html?q=sea%20light&from=link"
        val intent = open(url)
        assertEquals(NovelWebActivity::class.java.name, intent.component!!.className)
        // the router tags the nested url as coming from the SDK
        val tagged = "$url&novel_business_url_tag_v1=NovelSdk_value_tag_v1"
        assertEquals(tagged, intent.getStringExtra("url"))
        assertEquals(tagged, shadowOf(web).lastLoadedUrl)
        // A freshly opened page reports itself visible with data code 1.
        assertEquals(1, call("novel.is_visible").getJSONObject("data").getInt("code"))
    }

    @Test
    fun fetchGetAndPostAnswerTheServersResponse() {
        open(server.baseUrl + "/feoffline/novel_channel/page/channel.html")
        // The header, params and data values are JSON encoded as strings, not nested objects,
        // which is the form the bridge reads.
        val get = call("novel.fetch", JSONObject().put("url", server.baseUrl + "/api/novel/open/book/info/v1/")
            .put("method", "GET").put("header", "{}").put("params", JSONObject().put("book_id", "1002").toString())
            .put("data", "{}").put("needCommonParams", true))
        assertEquals(1, get.getInt("code"))
        val got = get.getJSONObject("data")
        assertEquals(1, got.getInt("code"))
        assertEquals(200, got.getInt("status"))
        // hitPrefetch is returned as the string "false", not as a boolean.
        assertEquals("false", got.getString("hitPrefetch"))
        assertEquals("Small Rooms", JSONObject(got.getString("response")).getJSONObject("data").getString("book_name"))
        // Each entry pairs a request path with its parsed parameters. The last entry is the
        // request this fetch just caused.
        val getParams = synchronized(server.requests) { server.requestParams.last() }
        assertEquals("/api/novel/open/book/info/v1/", getParams.first)
        // With needCommonParams true, the device and version parameters are added to the page's
        // own params.
        assertEquals("android", getParams.second["device_platform"])
        assertEquals("3.2.0", getParams.second["version_name"])

        val post = call("novel.fetch", JSONObject().put("url", server.baseUrl + "/api/novel/open/book/bookshelf/add/v1/")
            .put("method", "POST").put("header", JSONObject().put("Content-Type", "application/json").toString())
            .put("params", "{}").put("data", JSONObject().put("book_id", "1003").toString()).put("needCommonParams", false))
        assertEquals(0, JSONObject(post.getJSONObject("data").getString("response")).getInt("code"))
        val postParams = synchronized(server.requests) { server.requestParams.last() }
        assertEquals("/api/novel/open/book/bookshelf/add/v1/", postParams.first)
        // For a POST, the JSON body's fields appear among the recorded parameters.
        assertEquals("1003", postParams.second["book_id"])
        // With needCommonParams false, no common parameter is added.
        assertFalse(postParams.second.containsKey("device_platform"))
    }

    @Test
    fun aFetchMatchingAPreloadIsAnsweredFromIt_aFailedOneAnswersItsError() {
        val userInfo = "/api/novel/tpl/user_info/v1/"
        // The count is taken before opening the page because the preload is requested while the
        // activity starts.
        val before = count(userInfo)
        open(server.baseUrl + "/feoffline/novel_channel/page/user.html",
            JSONArray().put(JSONObject().put("url", userInfo).put("method", "GET").put("data", JSONObject())))
        val hit = call("novel.fetch", JSONObject().put("url", server.baseUrl + userInfo).put("method", "GET")
            .put("header", "{}").put("params", "{}").put("data", "{}").put("needCommonParams", true)
            .put("enablePreLoad", true)).getJSONObject("data")
        assertEquals(1, hit.getInt("code"))
        assertEquals("true", hit.getString("hitPrefetch"))
        assertFalse(JSONObject(hit.getString("response")).getJSONObject("data").getBoolean("is_login"))
        // Exactly one request was made, the preload's own, so the hit was answered without going
        // to the server again.
        assertEquals(before + 1, count(userInfo))

        // Nothing listens on localhost port 1, so the connection fails and the error form of the
        // answer is produced.
        val failed = call("novel.fetch", JSONObject().put("url", "http://localhost:1/api/novel/tpl/user_info/v1/")
            .put("method", "GET").put("header", "{}").put("params", "{}").put("data", "{}"))
        assertEquals("network error", failed.getString("msg"))
        val error = failed.getJSONObject("data")
        assertEquals(0, error.getInt("code"))
        assertEquals(-1, error.getInt("error_code"))
        // The response text carries the failure's description, so the assertion only requires it
        // to be non-empty.
        assertTrue(error.getString("response"), error.getString("response").isNotEmpty())
    }

    @Test
    fun logAlertToastLoadingStateAndSignIn() {
        open(server.baseUrl + "/feoffline/novel_channel/page/channel.html")
        assertEquals(0, call("novel.sendLogV3", JSONObject().put("event", "channel_tab_show")
            .put("params", JSONObject().put("tab", "mall").toString())).getJSONObject("data").getInt("code"))
        // Events are recorded from other threads, so the last event is read while holding the
        // list's lock.
        val (event, params) = synchronized(AppLogInitializer.events) { AppLogInitializer.events.last() }
        assertEquals("channel_tab_show", event)
        assertEquals("mall", params.getString("tab"))
        // The bridge adds novel_event_from_channel=web_jsb to the page's own log parameters.
        assertEquals("web_jsb", params.getString("novel_event_from_channel"))

        // The positive button must answer code 1 and the negative button code 0.
        for ((button, code) in listOf(AlertDialog.BUTTON_POSITIVE to 1, AlertDialog.BUTTON_NEGATIVE to 0)) {
            // The call goes through send because the answer only comes after a button is clicked,
            // and answer would otherwise wait for nothing.
            val id = send("novel.alert", JSONObject().put("title", "Add to shelf?").put("message", "The Orchard Road")
                .put("confirm_text", "Add").put("cancel_text", "Not now"))
            // The dialog is shown through the main looper, so it exists only after this idle.
            idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("The Orchard Road", shadowOf(dialog).message.toString())
            dialog.getButton(button).performClick()
            assertEquals(code, answer(id).getJSONObject("data").getInt("code"))
        }

        assertEquals(1, call("novel.toast", JSONObject().put("text", "Added to the shelf")).getInt("code"))
        assertEquals("Added to the shelf", ShadowToast.getTextOfLatestToast())

        // showLoading and hideLoading change isLoading before their answers are read.
        call("showLoading")
        assertTrue(activity.isLoading)
        call("hideLoading")
        assertFalse(activity.isLoading)

        call("updateWapStayPageArg", JSONObject().put("data", "{\"stay\":12}"))
        assertEquals("{\"stay\":12}", activity.page!!.state)

        // Both methods report is_login false because no user is signed in.
        for (func in listOf("novel.login", "novel.isLogin")) {
            assertFalse(func, call(func).getJSONObject("data").getBoolean("is_login"))
        }
        assertEquals(1, call("novel.getStatusBarInfo").getInt("code"))
    }

    @Test
    fun pageControlClosesSetsTheTitleSwipeAndVisibility() {
        open(server.baseUrl + "/feoffline/novel_channel/page/channel.html")
        val page = activity.page!!
        // These calls change the UI through posted work and produce no answer the test waits for,
        // so idle() is called before their effects are checked.
        send("setTitle", JSONObject().put("title", "Book mall"))
        send("setSwipeDisabled")
        idle()
        assertEquals("Book mall", activity.title)
        assertFalse(page.swipeEnabled)
        send("setSwipeEnabled")
        send("onPageInvisible")
        idle()
        assertTrue(page.swipeEnabled)
        // After onPageInvisible the visibility query answers 0, and after onPageVisible it answers
        // 1 again.
        assertEquals(0, call("novel.is_visible").getJSONObject("data").getInt("code"))
        send("onPageVisible")
        idle()
        assertEquals(1, call("novel.is_visible").getJSONObject("data").getInt("code"))
        send("close")
        idle()
        // close is asked to finish the activity, and isFinishing shows that it did.
        assertTrue(activity.isFinishing)
    }

    /** A preload answers the first matching fetch only; a fetch with other parameters goes to the server. */
    @Test
    fun aPreloadAnswersOneMatchingFetchOnly() {
        val tab = "/api/novel/open/bookmall/tab/v1/"
        val before = count(tab)
        open(server.baseUrl + "/feoffline/novel_channel/page/channel.html", JSONArray().put(JSONObject()
            .put("url", tab).put("method", "GET").put("data", JSONObject().put("template", "stream"))))
        // The method is the lowercase "get", which the first fetch below still matches against the
        // preload's "GET".
        fun fetch(params: JSONObject) = call("novel.fetch", JSONObject().put("url", server.baseUrl + tab)
            .put("method", "get").put("header", "{}").put("params", params.toString()).put("data", "{}")
            .put("needCommonParams", true).put("enablePreLoad", true)).getJSONObject("data")

        // The params add from_scene to the preload's template, and the first fetch still counts as
        // a hit.
        val stream = JSONObject().put("template", "stream").put("from_scene", 0)
        assertEquals("true", fetch(stream).getString("hitPrefetch"))
        // Only the preload reached the server, so the first fetch was answered from it.
        assertEquals(before + 1, count(tab))
        // The same fetch a second time misses and goes to the server, because a preload answers
        // once only.
        assertEquals("false", fetch(stream).getString("hitPrefetch"))
        assertEquals(before + 2, count(tab))
        val other = fetch(JSONObject().put("tab_type", "new"))
        assertEquals("false", other.getString("hitPrefetch"))
        // The expected number of books is the number of files in stubs/contentserver/books, read
        // from the working directory of the test run.
        assertEquals(java.io.File("stubs/contentserver/books").list()!!.size, JSONObject(other.getString("response")).getJSONObject("data").getJSONArray("books").length())
        assertEquals(before + 3, count(tab))
    }

    /** An unknown method, a missing required parameter and a url that is not http(s) each answer an error. */
    @Test
    fun callsThatCannotRunAnswerAnError() {
        open(server.baseUrl + "/feoffline/novel_channel/page/channel.html")
        val unknown = call("novel.openBook", JSONObject().put("book_id", "1001"))
        assertEquals(0, unknown.getInt("code"))
        // An unknown method answers code 0 together with its name in msg.
        assertEquals("no bridge method novel.openBook", unknown.getString("msg"))
        val noUrl = call("novel.fetch", JSONObject().put("method", "GET"))
        assertEquals(0, noUrl.getInt("code"))
        // A fetch without a url fails before any request is made.
        assertEquals("param url is required", noUrl.getString("msg"))
        val badUrl = call("novel.fetch", JSONObject().put("url", "file:///sdcard/books.json").put("method", "GET"))
        // A file: URL is rejected. Its msg is checked at the top level and its code inside data.
        assertEquals("url is error", badUrl.getString("msg"))
        assertEquals(0, badUrl.getJSONObject("data").getInt("code"))
    }
}
