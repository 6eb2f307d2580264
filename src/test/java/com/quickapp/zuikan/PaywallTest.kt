/*
 * Covers how the reader treats paid chapters, all served by the shared ContentServer. A paid
 * chapter shows a purchase line and a pay-page web view instead of text, and the catalog row for
 * it shows a lock. Tests reach the pay page's bridge directly to send the refresh calls that the
 * page's script would send. Outcomes are awaited with waitFor, because chapter loading and catalog
 * updates complete asynchronously.
 */
package com.quickapp.zuikan

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.view.PurchaseWebView
import com.belnevio.reader.lib.model.LineText
import com.bytedance.sdk.bridge.JsBridgeDelegate
import contentserver.ContentServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import unnamed.PurchaseLine
import unnamed.getTopView
import com.belnevio.reader.lib.widget.PageViewLayout

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the legacy Paint can break a line past its text
class PaywallTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
    }

    /**
     * Uses non-null assertions, so it may only be called once a page is loaded. The predicates
     * passed to waitFor use purchaseShown instead.
     */
    private fun lines(view: NovelReaderView) = view.client!!.pageContainer.currentPage!!.lineList

    /**
     * The safe calls let this run before the client or the page exists, in which case it returns
     * false.
     */
    private fun purchaseShown(view: NovelReaderView) =
        view.client?.pageContainer?.currentPage?.lineList?.any { it is PurchaseLine } == true

    private fun catalogLocked(view: NovelReaderView, index: Int): Boolean {
        // A new row is built from the adapter for the index, with no recycled view, so the lock
        // state reflects the adapter's current data.
        val row = view.catalogListView.adapter.getView(index, null, view.catalogListView)
        return row.findViewById<View>(R.id.novel_reader_catalog_item_lock).visibility == View.VISIBLE
    }

    @Test
    fun aPaidChapterShowsThePurchasePageAndTheCatalogMarksItLocked() {
        val view = openReader(server, "1001", "2003") { purchaseShown(it) }
        // The purchase page replaces the chapter's text, so no text line is laid out.
        assertTrue(lines(view).none { it is LineText })
        val layout = view.client!!.pageContainer.currentView as PageViewLayout
        val top: FrameLayout = layout.getTopView()
        assertTrue((0 until top.childCount).any { top.getChildAt(it) is PurchaseWebView })
        val web = (0 until top.childCount).map { top.getChildAt(it) }.first { it is PurchaseWebView } as PurchaseWebView
        // The assertion message is the loaded URL, which makes a wrong page visible when the check
        // fails.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.contains("pay-page.html"))
        // The lock is waited for because the catalog can be filled after the page itself. Row 2
        // must be locked while row 1 is not.
        waitFor("the lock on the paid chapter in the catalog") { catalogLocked(view, 2) }
        assertTrue(!catalogLocked(view, 1))
    }

    private fun purchasePage(view: NovelReaderView): PurchaseWebView {
        val top: FrameLayout = (view.client!!.pageContainer.currentView as PageViewLayout).getTopView()
        return (0 until top.childCount).map { top.getChildAt(it) }.first { it is PurchaseWebView } as PurchaseWebView
    }

    /** The pay page's script calling a bridge method, as the page does after a purchase. */
    private fun callFromPayPage(web: PurchaseWebView, func: String) {
        val bridge = shadowOf(web).getJavascriptInterface(JsBridgeDelegate.INTERFACE_NAME) as JsBridgeDelegate.JsInterface
        bridge.call(JSONObject().put("func", func).put("params", JSONObject()).put("callbackId", "cb1").toString())
    }

    @Test
    fun afterAPurchaseTheRefreshFromThePayPageShowsTheChapterText() {
        val view = openReader(server, "1001", "2004") { purchaseShown(it) }
        // The purchase is recorded before the refresh is sent, so the chapter request that follows
        // returns the text.
        server.recordPurchase("1001", "2004")
        callFromPayPage(purchasePage(view), "novel.refreshCurrentChapter")
        waitFor("the bought chapter's text") { view.client!!.pageContainer.currentPage?.lineList?.any { it is LineText } == true }
        assertEquals("2004", view.client!!.pageContainer.currentPage!!.chapterId)
        assertTrue(lines(view).none { it is PurchaseLine })
        // The catalog's lock for row 3 clears only after the refresh, so it is waited for.
        waitFor("the bought chapter unlocked in the catalog") { !catalogLocked(view, 3) }
    }

    @Test
    fun theRefreshWithoutAPurchaseKeepsThePurchasePageAndTheCatalogLock() {
        val view = openReader(server, "1001", "2003") { purchaseShown(it) }
        // This is a baseline count. Passing the wait below needs a new chapter-detail request, not
        // just the purchase page that was already shown.
        val asked = server.requests.count { it.contains("chapter/detail") }
        callFromPayPage(purchasePage(view), "novel.refreshReader")
        waitFor("the chapter asked for again") { server.requests.count { it.contains("chapter/detail") } > asked && purchaseShown(view) }
        assertTrue(lines(view).none { it is LineText })
        // Without a purchase, the server still reports the chapter as paid, so row 2 stays locked.
        assertTrue("the catalog keeps the lock the server reports", catalogLocked(view, 2))
    }

    @Test
    fun aFreeChapterShowsItsText() {
        val view = openReader(server, "1001", "2002")
        assertTrue(lines(view).any { it is LineText })
        assertTrue(lines(view).none { it is PurchaseLine })
    }
}
