/*
 * Robolectric tests that drive the reader with synthetic touches and back keys to check long-press
 * text selection. They check which lines carry a highlight span, what text the selection listener
 * reports, and whether handle pixels appear in a drawn bitmap. Each test starts from openReader,
 * which loads a chapter from the test content server, waits for a readable page and a built next
 * page, installs the listener and draws once. Touch points come from each line's laid-out
 * character offsets, never from fixed pixels. hold advances the main looper's clock, which is how
 * the long-press timeout and the corner and bottom holds elapse.
 */
package com.quickapp.zuikan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.belnevio.reader.lib.marking.model.SelectionConfig
import com.belnevio.reader.lib.marking.model.TargetTextBlock
import com.belnevio.reader.lib.model.BaseMarkingLine
import com.belnevio.reader.lib.model.ClearArgs
import com.belnevio.reader.lib.model.LineText
import com.belnevio.reader.lib.model.PageData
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.BookCoverLine
import unnamed.MarkingInfo
import unnamed.MarkingPointer
import unnamed.MarkingHelper
import unnamed.ReaderAdHelper
import unnamed.SearchHighlightSpan
import java.time.Duration

/**
 * Long-press text selection on the open reader (book 1001, chapter 2002: on a 520px tall screen page 0 holds the
 * title and the 7 lines of paragraph 0; page 1 starts paragraph 1).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h520dp")
class TextSelectionTest {
    private lateinit var server: ContentServer
    private lateinit var reader: NovelReaderActivity
    private lateinit var view: NovelReaderView
    /**
     * The down time of the gesture in progress; finger reuses it for every MOVE and UP until the
     * next DOWN.
     */
    private var downTime = 0L

    /** What the reader's selection listener heard. */
    private val texts = mutableListOf<String>()
    /**
     * Counts onSelectionCleared calls; the clearing test expects exactly three, one for each way
     * it clears.
     */
    private var cleared = 0
    /**
     * A per-test override for resolveSelectionConfig; null gives the default config with dragging
     * enabled.
     */
    private var config: SelectionConfig? = null
    /**
     * It never vetoes a selection or a page crossing, so the tests see only the reader's own
     * rules.
     */
    private val listener = object : MarkingHelper.SelectionListener {
        override fun allowSelection(pageData: PageData) = true
        // Appended on every change; the tests only read texts.last(), so entries left from an
        // earlier book do not matter.
        override fun onSelectionChanged(markingInfo: MarkingInfo, selectionMode: Int) { texts += markingInfo.selectedText }
        override fun onHandleMoved(draggingCursor: MarkingPointer) {}
        override fun allowCrossPageSelection(selectionState: MarkingInfo, oldPage: PageData, nowPage: PageData) = true
        override fun onSelectionCleared() { cleared++ }
        override fun resolveSelectionConfig(line: BaseMarkingLine, block: TargetTextBlock) =
            config ?: SelectionConfig().apply { isEnableDragging = true }
    }

    /**
     * Every test starts on chapter 2002 of book 1001; tests that need another chapter open it over
     * this one.
     */
    @Before
    fun openReader() = openReader("1001", "2002")

    /** Opens the chapter from its link; past the cover or a chapter ad page, after the ad's countdown, turned by the pager as the ad page's view takes taps. */
    private fun openReader(bookId: String, itemId: String) {
        // This comes first because the activity reads the host while it starts.
        server = TestServer.use()
        // setup takes the activity through create, start, resume and visible with the intent built
        // from the reader link.
        reader = Robolectric.buildActivity(NovelReaderActivity::class.java, tapChannelLink(server.readerLink(bookId, itemId))).setup().get()
        view = findReaderView(reader.window.decorView)!!
        // Loading happens on other threads, so the loop sleeps real time between idles and gives
        // up after 10 s of wall time.
        val deadline = System.currentTimeMillis() + 10_000
        // The page is ready when the current page has at least one body line (textType 2) and the
        // next page already exists.
        while (view.client!!.pageContainer.currentPage?.lineList?.any { it is LineText && it.textType == 2 } != true ||
            view.client!!.pageContainer.nextPage == null) {
            assertTrue("timed out waiting for the page", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            idle()
            val current = view.client!!.pageContainer.currentPage
            // A cover or ad page is drawn, 3 s pass on the looper, then the pager turns forward;
            // the loop repeats if the page after it is another such page.
            if (ReaderAdHelper.isAdPage(current) || current?.lineList?.any { it is BookCoverLine } == true) {
                screen() // drawn, the page's lines hear they are visible: an ad page's countdown starts
                hold(3000)
                view.framePager.turnToNextPage(true) // the ad's view takes a tap on the page
            }
        }
        // It is set after loading, so the second openReader in onBothBooks installs it on the new
        // reader's helper too.
        view.markingHelper!!.setSelectionListener(listener)
        // The page is on screen (drawing lays out each line's character offsets).
        screen()
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due meanwhile.
     */
    private fun hold(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sends a single-pointer event with meta state 0 through the activity, so it reaches the
     * reader as a touch on the window would.
     */
    private fun finger(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        if (action == MotionEvent.ACTION_DOWN) downTime = now
        val ev = MotionEvent.obtain(downTime, now, action, x, y, 0)
        reader.dispatchTouchEvent(ev)
        ev.recycle()
    }

    /**
     * A full press, down then up. The reader takes it to clear a selection if one exists;
     * otherwise the activity finishes, as the clearing test checks.
     */
    private fun back() {
        reader.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        reader.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
        idle()
    }

    /**
     * The page the container shows now; it throws if there is none.
     */
    private fun page() = view.client!!.pageContainer.currentPage!!

    /**
     * Only body lines (textType 2); the chapter title is textType 1, as the nothing-selected test
     * uses.
     */
    private fun textLines(page: PageData = page()) = page.lineList.filterIsInstance<LineText>().filter { it.textType == 2 }

    /** The middle of the line's i-th character. */
    private fun LineText.x(i: Int) = (offsets[i] + offsets[i + 1]) / 2
    /**
     * The vertical middle of the line's box, so a press lands inside the line whatever its height.
     */
    private fun LineText.y() = rectF.centerY()

    /**
     * The finger stays down 100 ms past the system long-press timeout, so the long press fires
     * before UP. idle then runs what the selection posted.
     */
    private fun longPress(x: Float, y: Float) {
        finger(MotionEvent.ACTION_DOWN, x, y)
        hold(ViewConfiguration.getLongPressTimeout() + 100L)
        finger(MotionEvent.ACTION_UP, x, y)
        idle()
    }

    /** Grabs a handle where it is drawn (the knob under the end bar), moves it by steps and lets go. */
    private fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        // There is one MOVE at the midpoint and one at the target, with no hold, so no page turn
        // or scroll can start.
        finger(MotionEvent.ACTION_DOWN, fromX, fromY)
        finger(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2)
        finger(MotionEvent.ACTION_MOVE, toX, toY)
        finger(MotionEvent.ACTION_UP, toX, toY)
        idle()
    }

    /**
     * Joins the text under every SearchHighlightSpan on the line; text that is not Spanned has no
     * spans and counts as unhighlighted.
     */
    private fun highlighted(line: LineText): String {
        val text = line.text as? android.text.Spanned ?: return ""
        return text.getSpans(0, text.length, SearchHighlightSpan::class.java)
            .joinToString("") { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)) }
    }

    /**
     * Draws the reader view into a new ARGB_8888 bitmap of its size. The draw also marks lines
     * visible and lays out their offsets, which is why openReader and the scroll tests call it.
     */
    private fun screen(): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Pixel checks compare this exact ARGB int at a single point.
     */
    private val handleColor = Color.parseColor("#FA6725")

    /** Runs [test] on 1001/2002, then on 1003/4002, whose chapters end with a reward tip (after its ad page: the title
     * and the 6 lines of paragraph 0; the next page starts paragraph 1). */
    private fun onBothBooks(test: () -> Unit) {
        test()
        openReader("1003", "4002")
        test()
    }

    @Test
    fun longPressOnAWordSelectsItsParagraphWithHandles() {
        val lines = textLines()
        val paragraph = lines.filter { it.paragraphIndex == 0 }
        val first = paragraph.first()
        val last = paragraph.last()
        // The start knob sits above the first line's first character, the end knob below the last line's end.
        val startKnob = Pair(first.offsets[0].toInt(), (first.rectF.top - 11).toInt())
        val endKnob = Pair(last.offsets.last().toInt(), (last.rectF.bottom + 11).toInt())
        // The knob spot is not handle-colored before the press, so the later match can only come
        // from the selection.
        assertFalse(screen().getPixel(startKnob.first, startKnob.second) == handleColor)

        // Presses the 6th character (index 5) of the third body line, which lies in paragraph 0.
        longPress(lines[2].x(5), lines[2].y())

        // Every line of paragraph 0 is highlighted in full.
        assertEquals(paragraph.map { it.text.toString() }, paragraph.map { highlighted(it) })
        // The selection stops at the paragraph's end: the next page's first line has no highlight.
        assertEquals("", highlighted(textLines(view.client!!.pageContainer.nextPage!!).first()))
        // The reported text is the paragraph's lines joined with no separator.
        assertEquals(paragraph.joinToString("") { it.text }, texts.last())
        val shot = screen()
        assertEquals(handleColor, shot.getPixel(startKnob.first, startKnob.second))
        assertEquals(handleColor, shot.getPixel(endKnob.first, endKnob.second))
    }

    @Test
    fun draggingAHandleMovesItToACharacterBoundaryAndCrossingHandlesSwap() = onBothBooks {
        val lines = textLines()
        val para = lines.filter { it.paragraphIndex == 0 }.joinToString("") { it.text }
        // The long press first selects all of paragraph 0, so its last line carries the end knob.
        longPress(lines[2].x(5), lines[2].y())
        val last = lines.last { it.paragraphIndex == 0 }

        // The end knob onto the 4th character of lines[3]: the selection now ends just before it.
        val l3 = lines[3]
        drag(last.offsets.last(), last.rectF.bottom + 11, l3.x(3), l3.y())
        // paragraphStartIndex is where the line starts within the paragraph. If lines[3] starts at
        // 60, the expected text is para[0, 63): three characters of lines[3] and none of the
        // character the finger is on.
        assertEquals(para.substring(0, l3.paragraphStartIndex + 3), texts.last())
        assertEquals(l3.text.substring(0, 3), highlighted(l3))
        // Nothing after the new end stays highlighted.
        assertEquals("", highlighted(lines[4]))

        // The start knob dragged below the end (onto the 2nd character of lines[5]): the two swap and the selection
        // runs from the old end to the new place.
        val first = lines.first()
        val l5 = lines[5]
        drag(first.offsets[0], first.rectF.top - 11, l5.x(1), l5.y())
        // The old end becomes the start and the drop point the end, exclusive of the character
        // under it. With lines[3] at 60 and lines[5] at 100, the text is para[63, 101), which
        // includes only lines[5]'s first character.
        assertEquals(para.substring(l3.paragraphStartIndex + 3, l5.paragraphStartIndex + 1), texts.last())
        // The first line, left behind by the old start, loses its highlight.
        assertEquals("", highlighted(lines[0]))
        assertEquals(l3.text.substring(3), highlighted(l3))
        assertEquals(l5.text.substring(0, 1), highlighted(l5))
    }

    @Test
    fun onABooksFirstChapterADraggedHandleShrinksTheSelection() {
        // This replaces the default chapter with the first chapter of book 1002, laid out by
        // openReader as before.
        openReader("1002", "3001")
        val lines = textLines()
        val para = lines.filter { it.paragraphIndex == 0 }
        longPress(lines[1].x(5), lines[1].y())
        // The end knob onto the 7th character of the paragraph's first line.
        drag(para.last().offsets.last(), para.last().rectF.bottom + 11, lines[0].x(6), lines[0].y())
        // The knob dropped on the 7th character (index 6) leaves the first six characters, para[0,
        // 6), all on the paragraph's first line.
        assertEquals(para.joinToString("") { it.text }.substring(0, 6), texts.last())
        assertEquals(lines[0].text.substring(0, 6), highlighted(lines[0]))
    }

    @Test
    fun holdingTheEndHandleAtTheCornerTurnsThePageAndExtendsTheSelectionOntoIt() = onBothBooks {
        val lines = textLines()
        longPress(lines[2].x(5), lines[2].y())
        val last = lines.last { it.paragraphIndex == 0 }
        // This is captured before the turn, so the check below proves the pager moved to this same
        // page object.
        val next = view.client!!.pageContainer.nextPage!!

        finger(MotionEvent.ACTION_DOWN, last.offsets.last(), last.rectF.bottom + 11)
        // The finger is 2 px inside the bottom-right corner while still down.
        finger(MotionEvent.ACTION_MOVE, view.width - 2f, view.height - 2f)
        // The finger is held there for 1100 ms on the looper's clock; this hold is what turns the
        // page.
        hold(1100)
        finger(MotionEvent.ACTION_UP, view.width - 2f, view.height - 2f)
        idle()

        assertEquals(next, page())
        val firstOnNext = textLines(next).first()
        assertEquals(firstOnNext.text.toString(), highlighted(firstOnNext))
        // The text runs across both pages: paragraph 0 joined, a newline where it ends, then the
        // whole first line of the next page.
        assertEquals(lines.filter { it.paragraphIndex == 0 }.joinToString("") { it.text } + "\n" + firstOnNext.text, texts.last())
    }

    @Test
    fun backATapElsewhereOrTheChapterCacheBeingDroppedClearsTheSelection() {
        val line = textLines()[2]
        // This reads the span each time, since the line's text object is re-spanned as the
        // selection changes.
        fun selected() = highlighted(line).isNotEmpty()

        longPress(line.x(5), line.y())
        assertTrue(selected())
        // Back with a selection clears it and is used up: the activity does not finish.
        back()
        assertFalse(selected())
        assertFalse(reader.isFinishing)

        longPress(line.x(5), line.y())
        val pageBefore = page()
        // This is a tap 10 px from the right edge and 20 px from the top, away from the selected
        // text.
        finger(MotionEvent.ACTION_DOWN, view.width - 10f, 20f)
        finger(MotionEvent.ACTION_UP, view.width - 10f, 20f)
        idle()
        assertFalse(selected())
        // The tap only cleared the selection; the current page is unchanged.
        assertEquals(pageBefore, page())

        longPress(line.x(5), line.y())
        // Dropping the page container's cache also ends the selection.
        view.client!!.pageContainer.clear(ClearArgs())
        idle()
        assertFalse(selected())
        // There are three clears: back, the tap, and the cache drop.
        assertEquals(3, cleared)
        assertTrue(view.markingHelper!!.isIdle)
        // Without a selection, back leaves the reader.
        back()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun markingTextTypePicksTheLineOrTheListenersBlock_aBlockKeepsItsLastCharacterAfterADrag() {
        val lines = textLines()
        val para = lines.filter { it.paragraphIndex == 0 }.joinToString("") { it.text }
        // markingTextType 1 selects only the pressed line instead of its paragraph.
        config = SelectionConfig().apply { isEnableDragging = true; markingTextType = 1 }
        longPress(lines[2].x(5), lines[2].y())
        assertEquals(lines[2].text.toString(), texts.last())
        // Of the first four body lines only the pressed one, index 2, is highlighted.
        assertEquals(listOf("", "", lines[2].text.toString(), ""), lines.take(4).map { highlighted(it) })
        // This clears the line selection before the next config takes effect.
        back()

        // Block 10..30 of paragraph 0; the block's end offset is its last character.
        config = SelectionConfig().apply { isEnableDragging = true; markingTextType = 2; targetTextBlock = TargetTextBlock(2, 0, 10, 0, 30) }
        longPress(lines[2].x(5), lines[2].y())
        // The block's inclusive end 30 becomes the exclusive 31: para[10, 31), 21 characters.
        assertEquals(para.substring(10, 31), texts.last())
        // The start knob one character on: the block's last character stays selected.
        val l0 = lines[0]
        // The start knob is grabbed 11 px above the left edge of lines[0]'s 11th character, where
        // the block starts, and dropped on the middle of the next character.
        drag(l0.offsets[10], l0.rectF.top - 11, l0.x(11), l0.y())
        // The start moves to 11 while the end keeps character 30: para[11, 31), 20 characters.
        assertEquals(para.substring(11, 31), texts.last())
    }

    @Test
    fun aLongPressThatSelectsNothingLeavesNoHighlight() {
        val lines = textLines()
        val title = page().lineList.filterIsInstance<LineText>().first { it.textType == 1 }
        // A long press on the title line (textType 1) must select nothing.
        longPress(title.x(2), title.y())
        // With the chapter's lines dropped from the cache, the paragraph cannot be gathered: the pressed line is not
        // left highlighted.
        view.client!!.pageContainer.clear(ClearArgs())
        longPress(lines[2].x(5), lines[2].y())

        // Neither press left a selection in progress, and neither reached onSelectionChanged.
        assertTrue(view.markingHelper!!.isIdle)
        assertTrue(texts.isEmpty())
        assertTrue(page().lineList.filterIsInstance<LineText>().all { highlighted(it).isEmpty() })
    }

    @Test
    fun inScrollModeTheHandlesAreDrawnToo() {
        view.framePager.pageTurnMode = 4
        // The view is drawn again after the mode change, so the press meets the layout of this
        // mode.
        screen()
        val line = textLines()[2]
        val first = textLines().first()
        longPress(line.x(5), line.y())
        // The start knob is checked at the same spot as in page mode: 11 px above the first line's
        // first character.
        assertEquals(handleColor, screen().getPixel(first.offsets[0].toInt(), (first.rectF.top - 11).toInt()))
    }

    @Test
    fun theChapterCacheDroppedDuringADragStillClearsTheSelection() {
        val lines = textLines()
        longPress(lines[2].x(5), lines[2].y())
        val last = lines.last { it.paragraphIndex == 0 }
        finger(MotionEvent.ACTION_DOWN, last.offsets.last(), last.rectF.bottom + 11)
        // The end knob is moved partway, onto lines[4], and the finger stays down.
        finger(MotionEvent.ACTION_MOVE, lines[4].x(3), lines[4].y())
        // The cache drops the chapter on a loading thread, as when neighbouring chapters are prefetched.
        Thread { view.client!!.pageContainer.clear(ClearArgs()) }.apply { start(); join() }
        finger(MotionEvent.ACTION_UP, lines[4].x(3), lines[4].y())
        idle()

        // The drag ends with the helper idle and no line of the old page highlighted.
        assertTrue(view.markingHelper!!.isIdle)
        assertTrue(lines.all { highlighted(it).isEmpty() })
    }

    @Test
    fun inScrollModeHoldingTheEndHandleAtTheBottomScrollsAndExtendsTheSelectionToTheLineUnderTheFinger() {
        view.framePager.pageTurnMode = 4
        screen()
        val lines = textLines()
        longPress(lines[2].x(5), lines[2].y())
        val last = lines.last { it.paragraphIndex == 0 }
        val container = view.client!!.pageContainer
        // This is captured before scrolling, so its lines can be checked after they move into
        // view.
        val next = container.nextPage!!
        val fingerX = 150f
        // The finger is 12 px above the bottom edge, where holding the handle scrolls.
        val fingerY = view.height - 12f

        finger(MotionEvent.ACTION_DOWN, last.offsets.last(), last.rectF.bottom + 11)
        finger(MotionEvent.ACTION_MOVE, fingerX, fingerY)
        // Robolectric runs the scroll's frames without drawing in between: the next page is drawn first, as it
        // would be once it scrolls into view.
        container.nextView.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        // A second on the looper's clock runs the scroll's frames while the finger stays down.
        hold(1000)
        finger(MotionEvent.ACTION_UP, fingerX, fingerY)
        idle()

        // The pages scrolled up; the selection now ends on the next page's line under the finger, at the
        // character there.
        val yOnNext = fingerY - container.nextView.y
        // The current page moved above the top, so the pages did scroll. yOnNext is the finger's y
        // in the next page's own frame; for example, nextView at 300 and the finger at 508 give
        // 208.
        assertTrue(container.currentView.y < 0)
        val nextLines = textLines(next)
        // The line under the finger is the first whose bottom plus bottom margin reaches yOnNext,
        // so the gap below a line belongs to that line.
        val under = nextLines.indexOfFirst { yOnNext <= it.rectF.bottom + it.marginBottom }
        val line = nextLines[under]
        // i is the last character whose start-to-end span contains fingerX, so a finger exactly on
        // a boundary picks the later character. The selection ends before it, leaving the first i
        // characters highlighted.
        val i = (0 until line.offsets.size - 1).last { fingerX >= line.offsets[it] && fingerX <= line.offsets[it + 1] }
        assertEquals(line.text.substring(0, i), highlighted(line))
        // No line below the one under the finger is highlighted.
        assertTrue(nextLines.drop(under + 1).all { highlighted(it).isEmpty() })
        // The reported text ends with the highlighted start of that line.
        assertTrue(texts.last().endsWith(line.text.substring(0, i)))
    }
}
