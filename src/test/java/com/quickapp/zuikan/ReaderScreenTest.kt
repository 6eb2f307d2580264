/*
 * Robolectric tests of the reader screen open the reader through the channel page's link and then
 * drive it with taps, swipes and clicks. Helpers read state from the reader client's page
 * container: page() gives the current page data, and shown() finds a visible status view in the
 * current page's layout. drawCurrent() records what the page draws onto a recording canvas.
 * Chapters load off the main thread, so every check that needs content is preceded by waitFor.
 * Tests that change the server's error mode or the reader's global settings restore them
 * themselves.
 */
package com.quickapp.zuikan

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.bytedance.novel.reader.lib.widget.DefaultReaderLayout
import unnamed.CatalogAdapter
import android.view.View
import android.view.ViewGroup
import com.bytedance.novel.channel.NovelSupportFragment
import com.bytedance.novel.data.storage.ChapterDetailStorage
import com.bytedance.novel.data.storage.NovelInfoStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.test.MainActivity
import com.bytedance.novel.test.SplashActivity
import com.bytedance.novel.view.NovelReaderActivity
import com.belnevio.reader.lib.model.PageData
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
import com.bytedance.novel.tomatoui.TomatoErrorView
import com.bytedance.novel.tomatoui.TomatoLoadingView
import unnamed.BookCoverPageData
import unnamed.ReaderClientWrapper

@RunWith(RobolectricTestRunner::class)
class ReaderScreenTest {
    /**
     * This is set before every test from TestServer.use(), and all links and URLs are built from
     * it.
     */
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
        // Error answering is switched off at the start of each test, so a test that turned it on
        // cannot carry it into the next.
        server.answerErrors(false)
    }

    /**
     * This runs all main-looper work already due without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the reader from the channel page's link for the book's chapter. */
    private fun openReader(bookId: String, itemId: String, link: String = server.readerLink(bookId, itemId)): NovelReaderActivity =
        Robolectric.buildActivity(NovelReaderActivity::class.java, tapChannelLink(link)!!).setup().get()

    /**
     * The view is looked up afresh on each call, so it follows the current view tree.
     */
    private fun NovelReaderActivity.readerView(): NovelReaderView = findReaderView(window.decorView)!!

    private fun NovelReaderActivity.client() = readerView().client!!

    /** Loops the main thread until the condition holds (the chapter loads on background threads). */
    private fun ReaderClientWrapper.page(): PageData? = pageContainer.currentPage

    /** The current page's status view of the given kind, when it shows. */
    private inline fun <reified T : View> ReaderClientWrapper.shown(): T? {
        // Status views are direct children of the current page's view, and the cast assumes that
        // view is a ViewGroup.
        val layout = pageContainer.currentView as ViewGroup
        // Only visible views count, so a hidden error or loading view gives null; the first
        // visible view of type T wins.
        return (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<T>().firstOrNull { it.visibility == View.VISIBLE }
    }

    /** A finger's touch on the reader: down at fromX (a fraction of the width), moving to toX, then up. */
    private fun View.touch(fromX: Float, toX: Float = fromX) {
        val t = SystemClock.uptimeMillis()
        val y = height / 2f
        // Positions are fractions of the width at mid-height. The up event comes at 120 ms whether
        // or not there were moves.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * fromX, y, 0))
        // A swipe sends five evenly spaced moves 20 ms apart. For example, 0.8 to 0.2 on a
        // 1000-wide view passes through 680, 560, 440, 320 and 200.
        if (toX != fromX) for (i in 1..5) {
            dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, MotionEvent.ACTION_MOVE, width * (fromX + (toX - fromX) * i / 5), y, 0))
        }
        dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, width * toX, y, 0))
        // This runs the page turn or menu work that the gesture posted.
        idle()
    }

    /**
     * A tap is a touch that does not move.
     */
    private fun View.tap(x: Float) = touch(x)

    /** What the page in view draws: its texts, and whether a bitmap (the battery) was drawn. */
    private class Drawn : Canvas() {
        val texts = mutableListOf<String>()
        // Only the Rect-based drawBitmap overload is counted; one call per page is expected, the
        // battery.
        var bitmaps = 0
        // Strings are collected in draw order, and nothing is drawn for real, since the canvas has
        // no bitmap behind it.
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
        override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) { bitmaps++ }
    }

    /**
     * A fresh recorder is used on each call, so both lists start empty.
     */
    private fun ReaderClientWrapper.drawCurrent() = Drawn().also { pageContainer.currentView.draw(it) }

    @Test
    fun aReaderLinkOpensTheBookOnItsCoverThenItsFirstPageWithHeaderAndFooter() {
        val reader = openReader("1001", "2001")
        val client = reader.client()
        // The book opens on a cover page whose only line carries an inflated view holding the
        // title.
        waitFor("the cover") { client.page() is BookCoverPageData }
        val cover = client.page()!!.lineList[0].view!!
        assertEquals("The Lighthouse Keeper", cover.findViewById<TextView>(R.id.book_name).text.toString())

        // A tap at 90% of the width turns forward.
        reader.readerView().tap(0.9f)
        // Both checks are needed, because the cover page also has lines.
        waitFor("the first page") { client.page()?.lineList?.isNotEmpty() == true && client.page() !is BookCoverPageData }
        val page = client.page()!!
        assertEquals("2001", page.chapterId)
        val drawn = client.drawCurrent()
        assertTrue(drawn.texts.toString(), "Chapter 1 The Island" in drawn.texts)     // the header's title
        assertTrue(drawn.texts.toString(), "25.0%" in drawn.texts)                    // chapter 1 of 4
        assertTrue(drawn.texts.toString(), drawn.texts.any { it.matches(Regex("\\d\\d:\\d\\d")) })   // the clock
        assertEquals(1, drawn.bitmaps)                                                 // the battery
    }

    @Test
    fun tapsAtTheEdgesAndSwipesTurnThePagesAndTheChapterEdgesShowATip() {
        val reader = openReader("1002", "3001")     // three chapters of one page each, after the cover
        val client = reader.client()
        val view = reader.readerView()
        // The tip view belongs to the reader view, not to a page, and the same view serves both
        // ends of the book.
        val tip = view.findViewById<TextView>(R.id.novel_tips_first_chapter)
        // Position is chapterId/pageIndex; the cover counts as page 0 of the first chapter.
        fun at() = client.page()!!.let { "${it.chapterId}/${it.index}" }
        waitFor("the cover") { client.page() is BookCoverPageData }
        // A backward tap on the cover cannot go earlier: the position stays at 3001/0 and the
        // first-chapter tip shows instead.
        view.tap(0.1f)
        assertEquals("3001/0", at())
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("This is the first chapter", tip.text.toString())
        // A forward tap goes to page 1 of the same chapter, the first text page, and is checked at
        // once because no new chapter load is needed.
        view.tap(0.9f)
        assertEquals("3001/1", at())
        // A right-to-left swipe turns forward into 3002, which has to load first, hence the wait.
        view.touch(0.8f, 0.2f)
        waitFor("the next chapter") { at() == "3002/0" }
        // A left-to-right swipe turns back to the last page of 3001.
        view.touch(0.2f, 0.8f)
        waitFor("the chapter before") { at() == "3001/1" }
        view.tap(0.9f)
        waitFor("the next chapter") { at() == "3002/0" }
        view.tap(0.9f)
        waitFor("the last chapter") { at() == "3003/0" }
        // Two seconds of looper time let the tip still showing hide itself, so the next check sees
        // a tip shown afresh.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(View.GONE, tip.visibility)
        // A forward tap on the last chapter's last page keeps the position and shows the
        // last-chapter tip.
        view.tap(0.9f)
        assertEquals("3003/0", at())
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("This is the last chapter", tip.text.toString())
    }

    @Test
    fun theCatalogListsTheChaptersMarksTheCurrentAndPaidOnesSortsAndOpensAChapter() {
        val reader = openReader("1001", "2002")
        val client = reader.client()
        val view = reader.readerView()
        waitFor("the chapter") { client.page()?.lineList?.isNotEmpty() == true }
        view.openCatalog()                    // as the menu's catalog button does
        idle()
        val list = view.catalogListView
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        fun titles() = rows().map { it.findViewById<TextView>(R.id.novel_reader_catalog_item_title).text.toString() }
        // Laying out the list on each round makes the adapter create its rows; the wait ends once
        // all four exist with their titles bound.
        waitFor("the rows") { list.layout(0, 0, 600, 1000); list.childCount == 4 && titles()[0].isNotEmpty() }
        assertEquals(listOf("Chapter 1 The Island", "Chapter 2 The Letter", "Chapter 3 What the Brother Wrote", "Chapter 4 The Third Step"), titles())
        assertEquals("The Lighthouse Keeper", view.findViewById<TextView>(R.id.book_name).text.toString())
        // Chapters 3 and 4 carry a visible lock, marking them as paid.
        val locks = rows().map { it.findViewById<View>(R.id.novel_reader_catalog_item_lock).visibility == View.VISIBLE }
        assertEquals(listOf(false, false, true, true), locks)
        val colours = rows().map { it.findViewById<TextView>(R.id.novel_reader_catalog_item_title).currentTextColor }
        assertTrue(colours.toString(), colours[1] != colours[0])            // the current chapter stands out
        // Once another chapter is current, refreshing the catalog restyles the rows in view.
        com.bytedance.novel.data.NovelDataManager.setCurrentChapterItemId("2001")
        (DefaultReaderLayout::class.java.getDeclaredField("catalogAdapter").apply { isAccessible = true }.get(view) as CatalogAdapter).refreshCatalog()
        // With 2001 now current, the first two rows swap colours: row 0 takes the current style
        // and row 1 the plain one.
        assertEquals(listOf(colours[1], colours[0]), rows().take(2).map { it.findViewById<TextView>(R.id.novel_reader_catalog_item_title).currentTextColor })

        // The sort button reverses the order, and the list is laid out again so its rows rebind.
        view.findViewById<View>(R.id.catalog_sort).performClick()
        idle()
        list.layout(0, 0, 600, 1000)
        assertEquals(listOf("Chapter 4 The Third Step", "Chapter 3 What the Brother Wrote", "Chapter 2 The Letter", "Chapter 1 The Island"), titles())

        // After the reversal, position 3 is chapter 1, so the click opens the first chapter, which
        // starts on its cover.
        list.performItemClick(list.getChildAt(3), 3, 0)
        waitFor("the first chapter's cover") { client.page() is BookCoverPageData }
        assertEquals("2001", client.page()!!.chapterId)
    }

    @Test
    fun whenTheServerFailsTheErrorPageShowsAndItsRetryLoadsTheCatalogAndTheChapterShowingTheLoadingPage() {
        // The book's first open in this run of the app: nothing of it stored yet.
        listOf(NovelInfoStorage::class.java, ChapterDetailStorage::class.java).forEach { getStorageImpl(it).clear() }
        // With the stored book info and chapters cleared, the failed requests leave the reader
        // nothing to show but the error page.
        server.answerErrors(true)
        val reader = openReader("1001", "2002")
        val client = reader.client()
        waitFor("the error page") { client.shown<TomatoErrorView>() != null }
        // Error answering is switched off before the retry so that the retry's requests succeed.
        server.answerErrors(false)

        var loading = false
        // The loading view is gone again by the time the chapter shows, so the listener latches
        // true on any frame where it was visible.
        client.pageContainer.addFrameResetListener { loading = loading || client.shown<TomatoLoadingView>() != null }
        // The retry is a click on the error view's container.
        client.shown<TomatoErrorView>()!!.findViewById<View>(R.id.web_error_container).performClick()
        waitFor("the chapter") { client.page()?.lineList?.isNotEmpty() == true }
        assertTrue(loading)
        assertEquals("2002", client.page()!!.chapterId)
        assertEquals(null, client.shown<TomatoLoadingView>())
        assertEquals(null, client.shown<TomatoErrorView>())
        assertTrue("The Lighthouse Keeper" in client.drawCurrent().texts)     // the header's title: the catalog loaded
        // The tap sits inside the condition, so each waiting round taps forward again until the
        // page belongs to chapter 2003.
        waitFor("the next chapter") { reader.readerView().tap(0.9f); client.page()!!.chapterId == "2003" }
    }

    @Test
    fun backAndWhereTheLinkEnablesItASwipeToTheRightLeaveTheReader() {
        // readerLink carries no interactive mode, so slide back stays off.
        val plain = openReader("1002", "3002")
        waitFor("the chapter") { plain.client().page()?.lineList?.isNotEmpty() == true }
        plain.window.decorView.touch(0.005f, 0.9f)    // the link did not enable slide back: the swipe stays in the reader
        assertFalse(plain.isFinishing)
        // Back leaves the reader at once.
        plain.onBackPressed()
        assertTrue(plain.isFinishing)

        // reader_interactive_mode=common_back in the detail URL is what turns slide back on.
        val detail = "${server.baseUrl}/reader/detail?book_id=1002&item_id=3002&reader_interactive_mode=common_back"
        // The detail URL travels encoded as the link's url parameter.
        val link = "snssdk143://novel_business?novel_page_type=novel_reader&url=" + Uri.encode(detail)
        val reader = openReader("1002", "3002", link)
        waitFor("the chapter") { reader.client().page()?.lineList?.isNotEmpty() == true }
        reader.window.decorView.touch(0.005f, 0.9f)          // from the left edge to the right
        // The page slides out over the next frames, then the reader finishes.
        repeat(40) {
            // Each round advances the clock by one 16 ms frame and draws the window, which moves
            // the slide on; 40 rounds cover 640 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            reader.window.decorView.draw(Canvas())
        }
        assertTrue(reader.isFinishing)
    }

    /**
     * Flags are extra parameters on the outer link, for example "&disable_share=1", placed before
     * the encoded detail URL.
     */
    private fun link(detail: String, flags: String = "") =
        "snssdk143://novel_business?novel_page_type=novel_reader$flags&url=" + Uri.encode(detail)

    @Test
    fun theRouterHandsOnTheTaggedDetailUrlOnlyTheFlagsTheLinkCarriesAndNeedsBothIds() {
        val detail = "${server.baseUrl}/reader/detail?book_id=1001&item_id=2002"
        // The router hands the detail URL on as the NOVEL_URL extra, with the tag parameter added.
        val flagged = Uri.parse(tapChannelLink(link(detail, "&disable_share=1"))!!.getStringExtra("NOVEL_URL"))
        assertEquals("1001", flagged.getQueryParameter("book_id"))
        assertEquals("2002", flagged.getQueryParameter("item_id"))
        assertEquals("NovelSdk_value_tag_v1", flagged.getQueryParameter("novel_business_url_tag_v1"))
        assertEquals("1", flagged.getQueryParameter("disable_share"))
        // Only flags present on the link are forwarded, so disable_gift is absent.
        assertFalse(flagged.queryParameterNames.contains("disable_gift"))
        val plain = tapChannelLink(link(detail))!!
        assertFalse(plain.getStringExtra("NOVEL_URL")!!.contains("disable_"))
        // The default of true makes a missing extra fail, so this checks that the intent really
        // turns slide back off.
        assertFalse(plain.getBooleanExtra("KEY_ENABLE_SLIDE_BACK", true))
        // A detail URL without item_id is not routed, so no reader start is found.
        assertEquals(null, tapChannelLink(link("${server.baseUrl}/reader/detail?book_id=1001")))
    }

    @Test
    fun onlyTheFirstChapterOpensOnTheCoverAndOnlyWhileTheCoverIsOn() {
        // 2002 is not the first chapter, so it opens straight on its text at page 0.
        val later = openReader("1001", "2002").client()
        waitFor("the chapter") { later.page()?.lineList?.isNotEmpty() == true }
        assertFalse(later.page() is BookCoverPageData)
        assertEquals("2002/0", later.page()!!.let { "${it.chapterId}/${it.index}" })

        // The setting is shared by all reader views, so the finally block restores it for later
        // tests.
        NovelReaderView.settings.isCoverEnabled = false
        try {
            // Another book: this one's next open would restore 2002, its saved reading position.
            val first = openReader("1002", "3001").client()
            waitFor("the chapter") { first.page()?.lineList?.isNotEmpty() == true }
            assertFalse(first.page() is BookCoverPageData)
            // With the cover off, the first chapter's first text page is index 0 rather than 1.
            assertEquals("3001/0", first.page()!!.let { "${it.chapterId}/${it.index}" })
        } finally {
            NovelReaderView.settings.isCoverEnabled = true
        }
    }

    @Test
    fun anUnknownChapterShowsTheErrorPageWhichIsNotKeptAsTheReadingPosition() {
        // 2999 is not a chapter of book 1001, so its load fails.
        val client = openReader("1001", "2999").client()
        waitFor("the error page") { client.shown<TomatoErrorView>() != null }
        // The error page carries no lines.
        assertTrue(client.page()!!.lineList.isEmpty())
        // Opening the book again lands on 2002 as the link asks, because the failed 2999 was not
        // saved as the position.
        val good = openReader("1001", "2002").client()
        waitFor("the book's good link's text") { good.page()?.lineList?.isNotEmpty() == true }
        assertEquals("2002", good.page()!!.chapterId)
    }
}
