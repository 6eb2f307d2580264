package com.quickapp.zuikan

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import com.bytedance.novel.channel.NovelSupportFragment
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.test.MainActivity
import com.bytedance.novel.test.SplashActivity
import com.bytedance.novel.view.NovelReaderActivity
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.ReaderClientWrapper
import unnamed.ReaderMenuDialog2

@RunWith(RobolectricTestRunner::class)
class ReaderMenuTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the menu's animations and delays run out. */
    private fun later(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /** Waits, as the user does, until the condition holds (loads run on background threads). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            idle()
        }
    }

    /** Opens the reader from the channel page's link, as a user does, and waits for the first page. */
    private fun openReader(bookId: String = "1001", itemId: String = "2001"): ActivityController<NovelReaderActivity> {
        RuntimeEnvironment.getApplication().getSharedPreferences("policy_sp", Context.MODE_PRIVATE)
            .edit().putBoolean("key_policy_show", true).commit()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = (main.supportFragmentManager.findFragmentById(android.R.id.content) as NovelSupportFragment).webView!!
        val link = server.readerLink(bookId, itemId)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        val controller = Robolectric.buildActivity(NovelReaderActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shownReader = controller.get().readerView()
        waitFor("the first page") { chapterShown() == itemId }
        return controller
    }

    private fun NovelReaderActivity.readerView(): NovelReaderView = find(window.decorView)!!
    private fun find(view: android.view.View): NovelReaderView? = view as? NovelReaderView
        ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    private var shownReader: NovelReaderView? = null
    private fun chapterShown(): String? = shownReader?.client?.pageContainer?.currentPage?.takeIf { it.lineList.isNotEmpty() }?.chapterId

    /** A finger taps the page at (x, y). */
    private fun tap(view: android.view.View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Taps the middle of the page and returns the menu it opens. */
    private fun openMenu(reader: NovelReaderView): ReaderMenuDialog2 {
        tap(reader, reader.width / 2f, reader.height / 2f)
        val menu = ShadowDialog.getLatestDialog()
        assertTrue("no menu opened", menu is ReaderMenuDialog2 && menu.isShowing)
        return menu as ReaderMenuDialog2
    }

    @Test
    fun aTapInTheMiddleOpensTheMenuAndClosesIt_backLeavesTheReader() {
        val activity = openReader().get()
        val reader = activity.readerView()
        var menu = openMenu(reader)
        menu.findViewById<android.view.View>(R.id.menu_dialog_content).performClick()
        later()
        assertFalse(menu.isShowing)
        menu = openMenu(reader)
        menu.findViewById<android.view.View>(R.id.back_button).performClick()
        later()
        assertFalse(menu.isShowing)
        assertTrue(activity.isFinishing)
    }
}
