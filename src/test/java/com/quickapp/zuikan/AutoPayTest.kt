package com.quickapp.zuikan

import android.view.View
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.storage.ChapterDetailStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.reader.view.dialog.PurchaseBottomDialog
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import unnamed.AutoPayManager
import unnamed.PurchaseLine
import unnamed.UserManager

/** Issue 11: the auto-buy switch, its server state, the bottom bar's "cancel auto purchase", and VIP. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the legacy Paint can break a line past its text
class AutoPayTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
    }

    private fun openPaidChapter(): NovelReaderView =
        openReader(server, "1001", "2003") { it.client?.pageContainer?.currentPage?.lineList?.any { l -> l is PurchaseLine } == true }

    private fun detail(id: String): NovelChapterDetailInfo = getStorageImpl(ChapterDetailStorage::class.java).getCache(id)!!

    @Test
    fun turningAutoBuyOnIsSentAndKeptAndTheBottomBarCancelsIt() {
        val view = openPaidChapter()
        val autoPay = view.client!!.getManager(AutoPayManager::class.java)
        autoPay.setAutoPay("1001", true)
        waitFor("auto-buy on at the server") { server.autoPay("1001") == true }
        assertTrue(autoPay.isAutoPayEnabled())

        val bar = PurchaseBottomDialog(view.context, view.client)
        view.showBottomDialog(bar)
        bar.findViewById<View>(R.id.novel_bottom_dialog_cancel_purchase).performClick()
        waitFor("auto-buy off at the server") { server.autoPay("1001") == false }
        assertFalse(autoPay.isAutoPayEnabled())
        assertNull(bar.parent)
    }

    @Test
    fun theStandInsUserIsNotVipAndTheSwitchStaysHiddenForThem() {
        val view = openPaidChapter()
        assertFalse(view.client!!.getManager(UserManager::class.java).isVip())
        assertFalse(view.client!!.getManager(AutoPayManager::class.java).canShowAutoPaySwitch(detail("2003")))
    }
}
