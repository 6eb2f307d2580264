/*
 * Drives app start with Robolectric against the test content server. A first start shows the
 * policy dialog and starts the SDK once the user agrees; a later start skips the dialog; a reader
 * link on the channel page opens the reader. Each test builds real activities, idles the main
 * looper so posted work runs, and follows the started intents from splash to main screen to
 * reader. The agreement flag lives in the policy_sp preferences, which the later-start tests write
 * first.
 */
package com.quickapp.zuikan

import android.content.Context
import android.os.Looper
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.novel.channel.NovelSupportFragment
import com.bytedance.novel.test.MainActivity
import com.bytedance.novel.test.SplashActivity
import com.bytedance.novel.view.NovelReaderActivity
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.HostApplication
import unnamed.NovelUriRouter
import unnamed.SdkController
import unnamed.SdkRuntime

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var server: ContentServer

    /**
     * Each test gets its server here; its baseUrl is what the HTTP host and the channel URL are
     * compared with.
     */
    @Before
    fun useServer() {
        server = TestServer.use()
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click finishes before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun agreeOnFirstStartStartsTheSdkAndOpensTheHomeScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The agreement dialog is the latest dialog shown, and clicking its agree button is what
        // starts the SDK.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.app_policy_agree).performClick()
        idle()

        assertTrue(SdkController.isStarted())
        val runtime = SdkRuntime.getInstance()
        assertTrue(runtime is HostApplication)
        assertEquals("NovelPangolinDemo", runtime.sdkConfig.channel)
        assertEquals("3.2.0", runtime.sdkConfig.appVersionName)
        assertEquals(server.baseUrl, runtime.httpEngine.getHost())
        // The runtime must keep a non-activity context, because the splash finishes right away.
        assertTrue(runtime.appContext !is android.app.Activity)
        assertTrue(NovelUriRouter.handlers.containsKey("novel_webview"))
        assertTrue(splash.isFinishing)

        // nextStartedActivity returns the intent the splash started, and that intent builds
        // MainActivity so its extras reach it.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val fragment = main.supportFragmentManager.findFragmentById(android.R.id.content)
        assertTrue(fragment is NovelSupportFragment)
        // The fragment's WebView must have loaded the channel page from the test server, at
        // baseUrl followed by CHANNEL_PATH.
        val url = shadowOf((fragment as NovelSupportFragment).webView).lastLoadedUrl
        assertEquals(server.baseUrl + NovelSupportFragment.CHANNEL_PATH, url)
    }

    @Test
    fun laterStartGoesStraightToTheHomeScreen() {
        // commit writes synchronously, so the flag is set before SplashActivity reads it; with the
        // flag set no dialog appears.
        RuntimeEnvironment.getApplication().getSharedPreferences("policy_sp", Context.MODE_PRIVATE)
            .edit().putBoolean("key_policy_show", true).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun aReaderLinkOnTheChannelPageOpensTheReader() {
        RuntimeEnvironment.getApplication().getSharedPreferences("policy_sp", Context.MODE_PRIVATE)
            .edit().putBoolean("key_policy_show", true).commit()
        // The splash goes through setup first, as on a real later start, before MainActivity is
        // built on its own.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web: WebView = (main.supportFragmentManager.findFragmentById(android.R.id.content) as NovelSupportFragment).webView!!
        val link = server.readerLink("1001", "2001")
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the app took over the link instead of letting the WebView load it.
        val handled = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request)
        assertTrue(handled)
        val reader = shadowOf(main).nextStartedActivity
        assertEquals(NovelReaderActivity::class.java.name, reader.component!!.className)
        assertEquals("1001", reader.getStringExtra("NOVEL_ID"))
        assertEquals("2001", reader.getStringExtra("CHAPTER_ID"))
        val novelUrl = reader.getStringExtra("NOVEL_URL")!!
        // The URL doubles as the failure message. It must carry book_id and item_id, and no
        // parameter may be written as the text null.
        assertTrue(novelUrl, novelUrl.contains("book_id=1001") && novelUrl.contains("item_id=2001"))
        assertFalse(novelUrl, novelUrl.contains("disable_share=null"))
    }
}
