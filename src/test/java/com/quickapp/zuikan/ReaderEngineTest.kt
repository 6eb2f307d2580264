/*
 * Robolectric tests that open a book through the stub content server, as a reader would from the
 * channel link, and then check the reader's pages and drawing. They read the current page, the
 * cached pages and lines, and a bitmap of the current page view to check line breaking,
 * pagination, theme colours, page turns, auto-scroll, the catalog, the chapter cache and the error
 * page. The main looper stays paused, so each step that loads data asynchronously is followed by
 * idle or a waitFor poll until the result is on the page. The server is replaced before every
 * test, and the helper extensions read through the reader's client, so they only work after
 * openReader has attached one.
 */
package com.quickapp.zuikan

import android.content.Context
import android.net.Uri
import android.os.Looper
import com.belnevio.reader.lib.model.LineText
import com.bytedance.novel.channel.NovelSupportFragment
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.test.MainActivity
import com.bytedance.novel.test.SplashActivity
import com.bytedance.novel.view.NovelReaderActivity
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertSame
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.ReaderClientWrapper
import unnamed.ReaderPageManager
import unnamed.AutoScroller
import unnamed.WindowUtils
import unnamed.IndexDataAdapter
import com.bytedance.novel.reader.lib.widget.DefaultReaderLayout
import com.belnevio.reader.lib.widget.AbsReaderLayout
import com.belnevio.reader.lib.model.IndexData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import java.time.Duration
import java.io.File
import org.json.JSONObject
import android.text.TextPaint
import android.graphics.Rect
import com.belnevio.reader.lib.model.AbsLine
import com.belnevio.reader.lib.model.ChapterCacheRemovedArgs
import unnamed.PageBuilder
import unnamed.BookCoverLine
import unnamed.ReaderViewHost
import unnamed.Listener
import com.bytedance.novel.data.item.NovelInfo
import com.bytedance.novel.data.storage.NovelInfoStorage
import com.bytedance.novel.data.storage.getStorageImpl
import android.animation.ValueAnimator
import android.view.WindowManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/**
 * Native graphics mode makes text really measured and drawn, which the width checks and pixel
 * counts below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderEngineTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
    }

    /**
     * Runs only the main-looper tasks that are due now and does not advance the clock; nothing
     * posted for later runs until a test advances time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the reader from the channel page's link, as a user does, and waits for the chapter's first page. */
    private fun openReader(
        bookId: String,
        itemId: String,
        until: (NovelReaderView) -> Boolean = { it.wrapper.pageContainer.currentPage?.lineList?.isNotEmpty() == true }
    ): NovelReaderView = openReader(server, bookId, itemId, until)

    /**
     * Fails with a null-pointer exception if the view has no client yet, so it is used only after
     * openReader has waited for a page.
     */
    private val NovelReaderView.wrapper: ReaderClientWrapper get() = client!!

    /**
     * Cast to ReaderPageManager to reach getCachedPages, getCachedLines and currentView, which the
     * container type alone does not offer.
     */
    private val NovelReaderView.pages get() = wrapper.pageContainer as ReaderPageManager
    /**
     * Throws when no page is current; openReader's wait condition has already made sure there is
     * one.
     */
    private val NovelReaderView.current get() = wrapper.pageContainer.currentPage!!

    /**
     * Draws the view into a fresh ARGB bitmap and counts the pixels inside rect that exactly equal
     * color. Blended glyph edges don't match, so the count is a lower bound on the coloured area.
     */
    private fun pixelsOf(view: android.view.View, color: Int, rect: RectF): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        var n = 0
        // The rect is clamped to the bitmap so that a line lying partly off the view cannot make
        // getPixel throw; a right edge of 1200 on a 1080-wide view scans x only up to 1079.
        for (x in rect.left.toInt().coerceAtLeast(0) until rect.right.toInt().coerceAtMost(view.width))
            for (y in rect.top.toInt().coerceAtLeast(0) until rect.bottom.toInt().coerceAtMost(view.height))
                if (bitmap.getPixel(x, y) == color) n++
        return n
    }

    @Test
    fun openABookAtAChapter_linesPagesAndThemeColours() {
        // The default wait condition returns once the first page has lines.
        val view = openReader("1001", "2002")
        val page = view.current
        assertEquals("2002", page.chapterId)
        assertEquals(0, page.index)
        assertTrue(page.count > 1)
        // The cache already holds every page of the chapter while only its first is shown, so the
        // chapter is paginated as a whole.
        assertEquals(page.count, view.pages.getCachedPages("2002")!!.size)
        val lines = page.lineList.filterIsInstance<LineText>()
        val title = lines[0]
        // In these asserts, textType 1 marks the chapter title line and 2 a body line.
        assertEquals(1, title.textType)
        assertEquals("Chapter 2 The Letter", title.text.toString())
        val body = lines[1]
        assertEquals(2, body.textType)
        assertTrue(body.text.toString(), body.text.startsWith("She said her name"))

        val config = view.wrapper.config
        val layout = view.pages.currentView
        // More than 20 pixels in the text colour means glyphs were really drawn in that rect, not
        // a stray pixel.
        assertTrue(pixelsOf(layout, config.textColor, title.rectF) > 20)
        assertTrue(pixelsOf(layout, config.textColor, body.rectF) > 20)
        // The body rect must also show the background colour in the gaps between its glyphs.
        assertTrue(pixelsOf(layout, config.backgroundColor, body.rectF) > 20)

        // The first page drawn was a text page: the next page's header title is still drawn above its first line.
        assertTrue(view.framePager.turnToNextPage(true))
        // The page turn loads asynchronously, so the test polls until index 1 is current and has
        // lines.
        waitFor("page 1") { view.current.index == 1 && view.current.lineList.isNotEmpty() }
        var header = 0f
        var capTop = 0f     // the top of the first line's capitals
        // A Canvas subclass records what drawText is given instead of painting. header takes the
        // chapter title's baseline, and capTop takes the first other text's baseline minus 0.7 of
        // its size as an estimate of where its capitals start; at size 40 with baseline 300,
        // capTop is 272.
        view.pages.currentView.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                if (text == "Chapter 2 The Letter") header = y else if (capTop == 0f) capTop = y - paint.textSize * 0.7f
            }
        })
        // The header must have been drawn, and drawn above the top of the first body line.
        assertTrue(header > 0 && header < capTop)
    }

    @Test
    fun aChaptersTitleStartsBelowThePageHeader() {
        val view = openReader("1001", "2002")
        val title = view.current.lineList.filterIsInstance<LineText>().first()
        var headerBottom = 0f   // the header is the book name on a chapter's first page
        view.pages.currentView.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                // descent is positive below the baseline, so baseline plus descent is the lowest
                // point of the book name's glyphs.
                if (text == "The Lighthouse Keeper") headerBottom = y + paint.descent()
            }
        })
        // The failure message shows both values; zero means the book name was never drawn.
        assertTrue("$headerBottom < ${title.rectF.top}", headerBottom > 0 && headerBottom < title.rectF.top)
    }

    @Test
    fun turnPagesWithinAndAcrossChapters_firstPageRefusesPrevious() {
        val view = openReader("1001", "2001")
        val pager = view.framePager
        // The catalog arrives separately from the first page; the four chapters of book 1001 must
        // be known before crossing chapters.
        waitFor("the catalog") { view.wrapper.indexProvider.getChapterCount() == 4 }
        // The cover shows its image, the ongoing label and as much of the abstract as the room below the score leaves.
        val cover = view.current.lineList[0].view!!
        draw(view)
        waitFor("the cover image") { cover.findViewById<ImageView>(R.id.book_cover_img).drawable != null }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))     // laid out, then the abstract fitted
        val abstract = cover.findViewById<TextView>(R.id.abstract_text)
        // A maxLines of 0 would leave no room at all for the abstract, and a zero height would
        // mean it was never laid out.
        assertTrue(abstract.maxLines != 0 && abstract.height > 0)
        val words = cover.findViewById<ViewGroup>(R.id.word_count)
        // The status label is the last child of the word-count group.
        assertEquals("Ongoing", (words.getChildAt(words.childCount - 1) as TextView).text.toString())

        // The first page of the first chapter has nothing before it, so the turn is refused and
        // returns false.
        assertFalse(pager.turnToPrevPage(true))
        assertTrue(pager.turnToNextPage(true))
        waitFor("page 1") { view.current.index == 1 && view.current.lineList.isNotEmpty() }
        // After a turn, the following chapter is fetched ahead, and its pages are cached before
        // reading reaches it.
        waitFor("the next chapter prefetched") { view.pages.getCachedPages("2002") != null }
        assertEquals("2001", view.current.chapterId)
        assertTrue(pager.turnToPrevPage(true))
        waitFor("page 0") { view.current.index == 0 && view.current.lineList.isNotEmpty() }

        // The three page views are reused as the pages turn: each shows only the views of its own page's lines.
        val count = view.current.count
        // count − 1 turns from index 0 reach the last page; with 5 pages, four turns end at index
        // 4.
        repeat(count - 1) {
            assertTrue(pager.turnToNextPage(true))
            idle()
            draw(view)
            // The first child of the page view is the container that holds the line views.
            val pageView = (view.pages.currentView as ViewGroup).getChildAt(0) as ViewGroup
            val own = view.current.lineList.mapNotNull { it.view }
            // Each child must belong to one of this page's lines; a view left over from a page
            // this reused view showed earlier would fail the check.
            assertTrue((0 until pageView.childCount).all { pageView.getChildAt(it) in own })
        }
        waitFor("the last page") { view.current.index == count - 1 && view.current.lineList.isNotEmpty() }
        // A turn past the last page crosses into the next chapter at its index 0.
        assertTrue(pager.turnToNextPage(true))
        waitFor("chapter 2") { view.current.chapterId == "2002" && view.current.lineList.isNotEmpty() }
        assertEquals(0, view.current.index)
        assertEquals("Chapter 2 The Letter", view.current.lineList.filterIsInstance<LineText>()[0].text.toString())
        assertTrue(pager.turnToPrevPage(true))
        waitFor("back in chapter 1") { view.current.chapterId == "2001" && view.current.lineList.isNotEmpty() }
        // Going back from chapter 2's first page lands on chapter 1's last page, not on its first.
        assertEquals(count - 1, view.current.index)
    }

    @Test
    fun readingPositionIsRestoredOnTheNextOpen() {
        val first = openReader("1001", "2001")
        waitFor("the catalog") { first.wrapper.indexProvider.getChapterCount() == 4 }
        first.openChapter("2002", 0, 0)
        waitFor("chapter 2") { first.current.chapterId == "2002" && first.current.lineList.isNotEmpty() }
        assertTrue(first.framePager.turnToNextPage(true))
        waitFor("page 1") { first.current.index == 1 && first.current.lineList.isNotEmpty() }

        // The link names chapter 2001, yet the reader resumes at the stored chapter 2002, page 1.
        val again = openReader("1001", "2001")
        assertEquals("2002", again.current.chapterId)
        assertEquals(1, again.current.index)
    }

    @Test
    fun autoScrollMovesThePagesByTheGearsSpeed() {
        val view = openReader("1001", "2001")
        // autoPager is private in AbsReaderLayout; reflection reaches the scroller that moves the
        // page view.
        val scroller = AbsReaderLayout::class.java.getDeclaredField("autoPager").apply { isAccessible = true }.get(view) as AutoScroller
        val config = view.wrapper.config
        // Pixels per second for the configured gear.
        val perSecond = config.getAutoScrollSpeed(config.autoPageSpeedGear)
        // The display's frames per second. Each animator frame is expected to move the page by
        // perSecond / refreshRate pixels.
        val refreshRate = (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.refreshRate.toInt()
        val page = view.pages.currentView
        // Advances the looper clock by 200 ms and runs every animator frame that falls due in that
        // time.
        fun run() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        scroller.start()
        // Robolectric ends an endless animator early: count the frames it ran.
        var frames = 0
        (AutoScroller::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(scroller) as ValueAnimator)
            .addUpdateListener { frames++ }
        run()
        assertTrue(scroller.isRunning)
        assertTrue(frames > 5)
        // The scroller moves the page up, so its translationY goes negative.
        val moved = -page.translationY
        // Expected distance is frames × pixels per frame, within 1 px; 12 frames at 120 px/s on a
        // 60 Hz display gives 24 px.
        assertEquals((frames * perSecond / refreshRate).toFloat(), moved, 1f)

        scroller.pause()
        run()
        assertTrue(scroller.isPaused)
        // While paused, another 200 ms leaves the translation exactly where it was.
        assertEquals(-moved, page.translationY, 0f)
        scroller.start()
        run()
        assertTrue(scroller.isRunning)
        // Resuming continues from the paused offset and goes further.
        assertTrue(-page.translationY > moved)
        scroller.stop()
        // Captured right after stop, so the next run can show that nothing moves any more.
        val stoppedAt = page.translationY
        frames = 0
        run()
        assertTrue(scroller.isStopped)
        // No frames ran after stop, which means the animator is no longer running.
        assertEquals(0, frames)
        assertEquals(stoppedAt, page.translationY, 0f)
    }

    @Test
    fun aTextSizeChangeRepaginatesTheOpenChapter() {
        val view = openReader("1001", "2002")
        val before = view.current
        val config = view.wrapper.config
        // As the menu's larger-text button does: new sizes, then its broadcast.
        config.setTitleTextSize(config.titleTextSize + 10)
        config.setParaTextSize(config.paraTextSize + 10)
        // This broadcast makes the reader lay the chapter out again; changing the sizes in the
        // config alone would not change the page shown.
        WindowUtils.sendLocalBroadcast(view.context, Intent("reader_lib_action_text_size_changed"))
        // The identity check requires a newly built page object, not the old one changed in place.
        waitFor("the new layout") { view.current !== before && view.current.lineList.isNotEmpty() }
        assertEquals("2002", view.current.chapterId)
        // The first body line's size now equals the enlarged paragraph size.
        assertEquals(config.paraTextSize, view.current.lineList.filterIsInstance<LineText>().first { it.textType == 2 }.textSize.toInt())
        // Larger text fits less on a page, so the chapter needs more pages.
        assertTrue(view.current.count > before.count)
    }

    @Test
    fun theCatalogLoadsInBatchesAndReachesItsListeners() {
        val view = openReader("1001", "2001")
        // The test waits for the name of the fourth and last entry, so it is sure the whole
        // catalog has arrived.
        waitFor("the chapter titles") { view.wrapper.indexProvider.indexList.getOrNull(3)?.name == "Chapter 4 The Third Step" }
        // The catalog must have come from the server's chapter-info endpoint.
        assertTrue(server.requests.any { it.startsWith("/api/novel/open/book/chapter/info/v1") })
        assertEquals(listOf("2001", "2002", "2003", "2004"), view.wrapper.indexProvider.indexList.map { it.id })
        assertEquals("2002", view.wrapper.indexProvider.getNextChapterId("2001"))
        assertEquals("2001", view.wrapper.indexProvider.getPreviousId("2002"))
        assertEquals("Chapter 1 The Island", view.wrapper.indexProvider.indexList[0].name)
        // The private catalogAdapter is read by reflection to check that the catalog list shown
        // got the same entries.
        val adapter = DefaultReaderLayout::class.java.getDeclaredField("catalogAdapter").apply { isAccessible = true }.get(view) as IndexDataAdapter<*>
        val catalog = (0 until adapter.count).map { (adapter.getItemAt(it) as IndexData).name }
        assertTrue(catalog.toString(), catalog.contains("Chapter 4 The Third Step"))
    }

    @Test
    fun aBookWhoseInfoHasNoChapterListStillOpensTheLinksChapter() {
        // As stored from a server answer whose item_list is null.
        val info = com.google.gson.Gson().fromJson("""{"book_id":"1099","book_name":"No List","item_list":null}""", NovelInfo::class.java)
        // Stored under book id 1099, so openReader finds this info for the book.
        getStorageImpl(NovelInfoStorage::class.java).putCache("1099", info)
        val view = openReader("1099", "5001")
        assertEquals("5001", view.current.chapterId)
        // With no chapter list the catalog stays empty, yet the linked chapter still opens.
        assertEquals(0, view.wrapper.indexProvider.getChapterCount())
    }

    /**
     * Reads the stub book's JSON from disk, relative to the working directory. first throws if no
     * chapter has that item_id.
     */
    private fun paragraphs(bookId: String, itemId: String): List<String> {
        val chapters = JSONObject(File("stubs/contentserver/books/$bookId.json").readText()).getJSONArray("chapters")
        val chapter = (0 until chapters.length()).map { chapters.getJSONObject(it) }.first { it.getString("item_id") == itemId }
        return chapter.getJSONArray("paragraphs").let { a -> (0 until a.length()).map { a.getString(it) } }
    }

    @Test
    fun linesBreakWithinTheWidthAndIndentEachParagraphsFirstLine() {
        val view = openReader("1001", "2002")
        val config = view.wrapper.config
        // The width of the text area, which every line, indent included, must fit within.
        val width = view.wrapper.viewport.viewport.width()
        // This paint matches the reader's body text, using textType 2's typeface and the paragraph
        // size, so its measurements agree with the layout.
        val paint = TextPaint().apply { typeface = config.getTypeface(2); textSize = config.paraTextSize.toFloat() }
        // Two full-width spaces: the indent expected on a paragraph's first line.
        val indent = paint.measureText("\u3000\u3000")
        val lines = view.pages.getCachedLines("2002")!!.filterIsInstance<LineText>().filter { it.textType == 2 }
        // groupBy keeps the order in which keys first appear, so the groups follow paragraph
        // order.
        val byParagraph = lines.groupBy { it.paragraphIndex }.values.toList()
        // Joining each paragraph's lines gives back the source text, so line breaking neither
        // drops nor adds characters.
        assertEquals(paragraphs("1001", "2002"), byParagraph.map { para -> para.joinToString("") { it.text } })
        for (para in byParagraph) {
            // Every paragraph in the stub chapter is long enough to need at least two lines.
            assertTrue(para.size > 1)
            para.forEachIndexed { i, line ->
                assertEquals(i == 0, line.isParaFirstLine)
                assertEquals(i == para.size - 1, line.isParaLastLine)
                assertEquals(if (i == 0) indent else 0f, line.indentOffset, 0.01f)
                assertTrue(line.text.length <= 50)
                // The 1 px allowance absorbs rounding between this measurement and the layout's.
                assertTrue(line.text.toString(), line.indentOffset + paint.measureText(line.text.toString()) <= width + 1)
            }
            // a full line leaves no room for the next line's first character
            para.zipWithNext { line, next ->
                assertTrue(line.indentOffset + paint.measureText(line.text.toString() + next.text[0]) > width - paint.measureText("a") * 2)
            }
        }
    }

    @Test
    fun pagesSplitAtTheBottomEdge_theFirstChapterAfterItsCoverPage() {
        val view = openReader("1001", "2002")
        // The height of the page area that the lines on each page share.
        val height = view.wrapper.viewport.viewport.height()
        waitFor("the catalog") { view.wrapper.indexProvider.getChapterCount() == 4 }
        view.openChapter("2001", 0, 0)
        waitFor("chapter 1") { view.current.chapterId == "2001" && view.current.lineList.isNotEmpty() }
        // Chapter 1's pages, the first of which is its cover page.
        val cover = view.pages.getCachedPages("2001")!!
        assertEquals(1, cover[0].lineList.size)
        assertTrue(cover[0].lineList[0] is BookCoverLine)
        // The split rule is checked for chapter 2 and for chapter 1 without its cover page.
        for (pages in listOf(view.pages.getCachedPages("2002")!!, cover.drop(1))) {
            // More than two pages guarantees at least two page boundaries to check.
            assertTrue(pages.size > 2)
            pages.zipWithNext { page, next ->
                val used = page.lineList.sumOf { it.totalHeight().toDouble() }
                // The used height may go past the page by the last line's bottom margin; with a
                // height of 1000 and a margin of 20, a used height of 1015 passes.
                assertTrue(used <= height + page.lineList.last().marginBottom)
                val first = next.lineList.first()
                // Adding the next page's first line would overflow even without its bottom margin,
                // so each page holds as many lines as fit.
                assertTrue(used + first.totalHeight() > height + first.marginBottom)
            }
        }
        // Page indices run 0..n−1 in order, with the cover page counted as index 0.
        assertEquals(cover.indices.toList(), cover.map { it.index })
        // A line that ends exactly at the bottom edge stays on the page.
        val lines = List(5) { object : AbsLine() {
            override fun getMeasuredHeight() = 50f
            override fun render(host: ReaderViewHost) {}
        } }
        // On a 100 px page, two lines end exactly at the bottom edge and stay; a third would
        // overflow, so five lines split 2, 2, 1.
        assertEquals(listOf(2, 2, 1), PageBuilder.splitPages(lines, Rect(0, 0, 300, 100)).map { it.lineList.size })
    }

    @Test
    fun theChapterCacheKeepsTheFiveLeastRecentlyUsedChaptersAndReusesTheirPages() {
        // Book 1002 has three chapters.
        val view = openReader("1002", "3001")
        val firstPage = view.current
        waitFor("the catalog") { view.wrapper.indexProvider.getChapterCount() == 3 }
        val removed = mutableListOf<String>()
        // The event bus reports each chapter dropped from the cache; the listener collects their
        // ids.
        view.wrapper.eventBus.addListener(object : Listener<ChapterCacheRemovedArgs> {
            override fun onEvent(args: ChapterCacheRemovedArgs) { removed.add(args.chapterId) }
        })
        fun open(id: String) {
            view.openChapter(id, 0, 0)
            // The wait accepts either lines or an error tag, so it ends whether the chapter loads
            // or fails in this reader.
            waitFor("chapter $id") { view.current.chapterId == id && (view.current.lineList.isNotEmpty() || view.current.getTag("key_reader_error_throwable") != null) }
        }
        // Chapters of the other book have no neighbours here, so nothing else is loaded meanwhile.
        listOf("2001", "2002", "2003").forEach { open(it) }
        // Returning to 3001 gives back the very same page object, so the cached chapter is reused.
        open("3001")
        assertSame(firstPage, view.current)
        // 3002 is fetched as 3001's neighbour and becomes one of the most recently used chapters.
        waitFor("its neighbour prefetched") { view.pages.getCachedPages("3002") != null }
        // 2004 is the sixth chapter. Use order is 2001, 2002, 2003, 3001, 3002, 2004, so 2001, the
        // least recently used, is dropped.
        open("2004")

        val held = listOf("3001", "3002", "2001", "2002", "2003", "2004").filter { view.pages.getCachedPages(it) != null }
        assertEquals(listOf("3001", "3002", "2002", "2003", "2004"), held)
        // Exactly one removal event was reported, and it was for 2001.
        assertEquals(listOf("2001"), removed)
    }

    /** A viewport asked for before the page area is known and with no client (none attached, or released) is empty, not a hang. */
    @Test
    fun aViewportWithNoClientAndNoRectYetIsEmpty() {
        // A new provider with no rect set and no client attached.
        val provider = unnamed.PageRectProvider()
        var viewport: Rect? = null
        // Asks from another thread and waits at most 5 s, so a call that blocks cannot stall the
        // test.
        val asking = Thread { viewport = provider.viewport }.apply { start(); join(5000) }
        val hung = asking.isAlive
        val empty = viewport?.isEmpty
        provider.setRect(Rect(0, 0, 1, 1)) // ends a wait that hangs
        // Asserted only after setRect, so a blocked thread has been released first.
        assertFalse("the viewport call hangs", hung)
        assertEquals(true, empty)
    }

    @Test
    fun anErrorFromTheDataLayerShowsTheErrorPage() {
        // Chapter 9999 has no content on the server, so the wait is for the error tag on the
        // current page instead of lines.
        val view = openReader("1001", "9999") { it.wrapper.pageContainer.currentPage?.getTag("key_reader_error_throwable") != null }
        val page = view.current
        assertEquals("9999", page.chapterId)
        assertTrue(page.lineList.isEmpty())
        // The page view keeps its error layout as a view tag.
        val error = view.pages.currentView.getTag(R.id.reader_lib_error_layout) as android.view.View
        assertEquals(android.view.View.VISIBLE, error.visibility)
        // The cast is nullable because the progress layout may never have been created.
        val progress = view.pages.currentView.getTag(R.id.reader_lib_progress_layout) as android.view.View?
        assertTrue(progress == null || progress.visibility != android.view.View.VISIBLE)
    }
}
