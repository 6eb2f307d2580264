/*
 * Shared helpers drive the app under Robolectric as a user would. tapChannelLink marks consent as
 * given, starts the splash and main activities, and feeds a link to the channel web view's client.
 * It then picks the reader's start intent out of the intents the main activity started. openReader
 * builds the reader from that intent and uses findReaderView and waitFor to block until a page is
 * ready. waitFor, tap and tapOn run the main looper themselves, which is how posted UI work and
 * the results of background loads reach the views.
 */
package com.quickapp.zuikan

import android.content.Context
import android.content.Intent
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
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Taps [link] on the channel page, as a user does (consent given, SDK started); gives the reader's start, if it starts it. */
fun tapChannelLink(link: String): Intent? {
    // Consent is stored as already given before the splash starts, so the splash goes on instead
    // of stopping at the consent dialog.
    RuntimeEnvironment.getApplication().getSharedPreferences("policy_sp", Context.MODE_PRIVATE).edit().putBoolean("key_policy_show", true).commit()
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The channel page is the fragment in the content root, and link taps arrive at its web view;
    // a missing web view throws here.
    val web = (main.supportFragmentManager.findFragmentById(android.R.id.content) as NovelSupportFragment).webView!!
    // The client's override hook is called directly with a main-frame GET request that carries a
    // user gesture, as a real tap would send it; whether the link is routed is the client's
    // decision alone.
    shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
    // The main activity's started intents are drained in order, and the first one aimed at the
    // reader activity is returned. The result is null when the link started no reader, for example
    // when the link lacks an item id.
    return generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == NovelReaderActivity::class.java.name }
}

/** Opens the reader from the channel page's link, as a user does, and waits until [ready] holds. */
fun openReader(server: ContentServer, bookId: String, itemId: String, ready: (NovelReaderView) -> Boolean = { it.client?.pageContainer?.currentPage?.lineList?.isNotEmpty() == true }): NovelReaderView {
    // The tap's intent becomes the reader's launch intent, so the reader sees exactly what the
    // router produced.
    val reader = Robolectric.buildActivity(NovelReaderActivity::class.java, tapChannelLink(server.readerLink(bookId, itemId))).setup().get()
    // The reader view is found by walking the view tree rather than by id; the !! fails at once if
    // the layout holds none.
    val view = findReaderView(reader.window.decorView)!!
    waitFor("the page") { ready(view) }
    return view
}

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun waitFor(what: String, done: () -> Boolean) {
    // There is a ten-second wall-clock budget. Each round sleeps 50 ms so background threads can
    // progress, then runs due main-thread work, so there are about 200 rounds at most. fail
    // throws, which ends the loop.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The reader view under [v]. */
fun findReaderView(v: android.view.View): NovelReaderView? = v as? NovelReaderView
    ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findReaderView(g.getChildAt(it)) } }

/** Draws [view] as the screen does: a page's lines render, and a drawer's slide moves on, when drawn. */
fun draw(view: android.view.View) = view.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)))

/** A finger taps [root] at (x, y). */
fun tap(root: android.view.View, x: Float, y: Float) {
    // Both events share the down time, and the up follows 50 ms later, well short of a long press.
    val down = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    // This runs what the tap posted, such as click handlers or page turns.
    shadowOf(Looper.getMainLooper()).idle()
}

/** A finger taps [target] at [dx] from its left, its middle unless told, through [root], which holds it. */
fun tapOn(root: android.view.View, target: android.view.View, dx: Float? = null) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) // the frame that lays out what the finger sees
    // The target's window position is converted into root's coordinates, since root dispatches
    // events relative to its own origin. For example, with root at (0,100) and a 200x80 target at
    // (40,300) and no dx, the tap lands at (140,240).
    val r = IntArray(2).also { root.getLocationInWindow(it) }
    val t = IntArray(2).also { target.getLocationInWindow(it) }
    tap(root, t[0] - r[0] + (dx ?: (target.width / 2f)), t[1] - r[1] + target.height / 2f)
}
