/*
 * Checks end to end which users see the reader menu's auto-buy switch and what turning it on or
 * off sends to the server. It also checks the bottom bar's cancel button and that a freshly opened
 * reader reflects the server's state. Menus open by a synthetic tap in the page's middle and close
 * by a tap on their content. Where it can, the test waits on the server's request log and on page
 * lines rather than on fixed delays.
 */
package com.quickapp.zuikan

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import com.belnevio.reader.lib.model.LineText
import com.bytedance.novel.reader.view.NovelReaderView
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.PurchaseLine
import unnamed.CustomReaderMenuDialog
import unnamed.SignIn
import unnamed.UserManager

/** The auto-buy switch, its server state, the bottom bar's "cancel auto purchase", and VIP. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the legacy Paint can break a line past its text
class AutoPayTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
    }

    @After
    fun signOut() {
        SignIn.signOut()
        server.setVip(false)
    }

    /**
     * Opens book 1001 at chapter 2003 and returns once the current page holds a PurchaseLine, that
     * is, once the chapter shows locked.
     */
    private fun openPaidChapter(): NovelReaderView =
        openReader(server, "1001", "2003") { it.client?.pageContainer?.currentPage?.lineList?.any { l -> l is PurchaseLine } == true }

    @Test
    fun turningAutoBuyOnBuysTheChapter_theBarCancelsIt_aNewReaderShowsTheServerState() {
        SignIn.signIn("reader-auto")
        // The reader opens on its purchase prompt. recordPurchase then marks the chapter bought at
        // the server, so the purchase that turning auto-buy on sends leaves the chapter's text on
        // the page.
        val view = openReader(server, "1017", "7002") { it.client?.pageContainer?.currentPage?.lineList?.any { l -> l is PurchaseLine } == true }
        server.recordPurchase("1017", "7002")
        openMenu(view).autoBuySwitch().performClick()
        waitFor("the bought chapter's text") { view.client!!.pageContainer.currentPage!!.lineList.any { it is LineText } }
        val cancel: View = view.findViewById(R.id.novel_bottom_dialog_cancel_purchase)
        // The cancel button must turn auto-buy off at the server and then disappear from the bar.
        cancel.performClick()
        waitFor("auto-buy off at the server") { server.autoPay("1017") == false }
        assertNull(view.findViewById<View>(R.id.novel_bottom_dialog_cancel_purchase))
        closeMenu(openMenu(view).also { assertFalse(it.autoBuySwitch().isChecked) })
        val again = openMenu(openReader(server, "1017", "7002")).autoBuySwitch()
        assertTrue(again.visibility == View.VISIBLE && !again.isChecked)
    }

    /** A tap in the page's middle, as a finger does; returns the menu it opens. */
    private fun openMenu(view: NovelReaderView): CustomReaderMenuDialog {
        // Both events share one down time, with the up 50 ms later, so together they form one
        // short tap. idle then lets the dialog show.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val menu = ShadowDialog.getLatestDialog()
        assertTrue("no menu opened", menu is CustomReaderMenuDialog && menu.isShowing)
        return menu as CustomReaderMenuDialog
    }

    private fun closeMenu(menu: CustomReaderMenuDialog) {
        // Tapping the content area closes the menu. Advancing the looper 500 ms lets delayed
        // closing work finish before the next open.
        menu.findViewById<View>(R.id.menu_dialog_content).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
    }

    private fun CustomReaderMenuDialog.autoBuySwitch(): SwitchCompat = findViewById(R.id.bottom_auto_buy_switch)

    @Test
    fun theSwitchIsHiddenWithNoUserSignedInAndInAFreeBook() {
        // Counted before the reader opens, because a signed-out open must send no VIP request at
        // all.
        val asked = server.requests.count { it.contains("vip/info") }
        var view = openPaidChapter()
        assertEquals(View.GONE, openMenu(view).autoBuySwitch().visibility)
        assertEquals(asked, server.requests.count { it.contains("vip/info") })

        SignIn.signIn("reader-free")
        // Signed in now, book 1002 must still hide the switch, so signing in alone does not show
        // it.
        view = openReader(server, "1002", "3001")
        assertEquals(View.GONE, openMenu(view).autoBuySwitch().visibility)
    }

    @Test
    fun aSignedInUserTurnsAutoBuyOnAndOffFromTheMenu_theServerHasItAndTheMenuKeepsIt() {
        SignIn.signIn("reader-menu")
        val view = openPaidChapter()
        var menu = openMenu(view)
        assertEquals(View.VISIBLE, menu.autoBuySwitch().visibility)
        assertFalse(menu.autoBuySwitch().isChecked)

        // Setting isChecked directly is enough to make the reader send the change; the server must
        // then hold auto-buy on for book 1001.
        menu.autoBuySwitch().isChecked = true
        waitFor("auto-buy on at the server") { server.autoPay("1001") == true }
        // turning it on buys the open chapter at once; the stand-in answers "unpaid", so it stays locked
        waitFor("the purchase asked for") { server.requests.any { it.contains("chapter/auto_pay") } }
        closeMenu(menu)
        assertTrue(view.client!!.pageContainer.currentPage!!.lineList.any { it is PurchaseLine })
        // Nothing was bought, so the bar gets no cancel button and the catalog row at position 2
        // keeps its lock.
        assertNull(view.findViewById<View>(R.id.novel_bottom_dialog_cancel_purchase))
        val row = view.catalogListView.adapter.getView(2, null, view.catalogListView)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.novel_reader_catalog_item_lock).visibility)
        // A second reader opened now must show the switch on, as read from the server, and the
        // first reader's menu must still show it on.
        closeMenu(openMenu(openPaidChapter()).also { assertTrue("a new reader shows the server's state", it.autoBuySwitch().isChecked) })
        menu = openMenu(view)
        assertTrue(menu.autoBuySwitch().isChecked)

        // Turning the switch off asks for confirmation first, and the change reaches the server
        // after the positive button.
        menu.autoBuySwitch().isChecked = false
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("auto-buy off at the server") { server.autoPay("1001") == false }
        closeMenu(menu)
        assertFalse(openMenu(view).autoBuySwitch().isChecked)
    }

    @Test
    fun theVipRequestReachesTheServerAndReadsNotVip_aVipUserDoesNotSeeTheSwitch() {
        SignIn.signIn("reader-plain")
        var view = openPaidChapter()
        // Counted after the reader opens, so the request awaited next is the one sent when the
        // menu opens.
        val asked = server.requests.count { it.contains("vip/info") }
        var menu = openMenu(view)
        assertEquals(View.VISIBLE, menu.autoBuySwitch().visibility)
        waitFor("the VIP request") { server.requests.count { it.contains("vip/info") } > asked }
        // The request must carry the signed-in user's id as user_id.
        assertEquals("reader-plain", server.requestParams.last { it.first.contains("vip/info") }.second["user_id"])
        Thread.sleep(300) // the answer, "not VIP", comes in
        closeMenu(menu)
        menu = openMenu(view)
        assertFalse(view.client!!.getManager(UserManager::class.java).isVip())
        assertEquals(View.VISIBLE, menu.autoBuySwitch().visibility)

        // The server now answers VIP for the next user. Opening a new reader's menu must fetch
        // that answer and hide the switch.
        server.setVip(true)
        SignIn.signIn("reader-vip")
        view = openReader(server, "1001", "2003")
        val askedAgain = server.requests.count { it.contains("vip/info") }
        closeMenu(openMenu(view))
        waitFor("the VIP answer") { server.requests.count { it.contains("vip/info") } > askedAgain && view.client!!.getManager(UserManager::class.java).isVip() }
        assertEquals(View.GONE, openMenu(view).autoBuySwitch().visibility)
    }
}
