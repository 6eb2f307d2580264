package com.quickapp.zuikan

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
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
    RuntimeEnvironment.getApplication().getSharedPreferences("policy_sp", Context.MODE_PRIVATE).edit().putBoolean("key_policy_show", true).commit()
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val web = (main.supportFragmentManager.findFragmentById(android.R.id.content) as NovelSupportFragment).webView!!
    shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
    return generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == NovelReaderActivity::class.java.name }
}

/** Opens the reader from the channel page's link, as a user does, and waits until [ready] holds. */
fun openReader(server: ContentServer, bookId: String, itemId: String, ready: (NovelReaderView) -> Boolean = { it.client?.pageContainer?.currentPage?.lineList?.isNotEmpty() == true }): NovelReaderView {
    val reader = Robolectric.buildActivity(NovelReaderActivity::class.java, tapChannelLink(server.readerLink(bookId, itemId))).setup().get()
    val view = findReaderView(reader.window.decorView)!!
    waitFor("the page") { ready(view) }
    return view
}

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun waitFor(what: String, done: () -> Boolean) {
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
