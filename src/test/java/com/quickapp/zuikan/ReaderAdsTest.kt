/*
 * Tests the reader's ads against the shared ContentServer. Chapter loads and ad fills are awaited
 * with waitFor. Timed behaviour is driven by advancing the main looper's clock with
 * ShadowLooper.idleMainLooper. Events are read from AppLogInitializer.events, which is cleared
 * before each test. The reward flag on the ad SDK is reset after each test. Page-turn helpers draw
 * the reader between turns until the wanted page shows.
 */
package com.quickapp.zuikan

import android.view.View
import android.view.ViewGroup
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import android.widget.FrameLayout
import com.bytedance.novel.pangolin.commercialize.base.banner.BannerAdView
import com.bytedance.novel.reader.view.NovelReaderView
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import android.widget.TextView
import unnamed.AppLogInitializer
import unnamed.ChapterAdLine
import unnamed.ExcitingAdLine
import com.belnevio.reader.lib.model.LineText
import unnamed.ReaderAdHelper
import org.junit.Assert.assertFalse

/** The reader's ads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the legacy Paint can break a line past its text
class ReaderAdsTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
        // The event list is cleared so that any and last see only this test's events.
        AppLogInitializer.events.clear()
    }

    @After
    fun noReward() = TTAdSdk.setRewardVerifiedForTest(false)

    private fun banner(view: NovelReaderView) = view.getReaderCustomView() as BannerAdView
    private fun bannerAd(view: NovelReaderView): ViewGroup = banner(view).findViewById<FrameLayout>(R.id.novel_banner_ad_container)

    @Test
    fun theBannerLoadsShowsAndRefreshesAfterItsHoldTime() {
        val view = openReader(server, "1002", "3001")
        waitFor("the banner ad") { bannerAd(view).childCount > 0 }
        val first = bannerAd(view).getChildAt(0)
        assertEquals(View.VISIBLE, banner(view).visibility)
        // Advancing the main looper's clock by 61 seconds runs the banner's timed refresh.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // The refreshed ad must be a different view instance, which is checked by identity and not
        // by content.
        waitFor("the refreshed banner") { bannerAd(view).childCount > 0 && bannerAd(view).getChildAt(0) !== first }
    }

    @Test
    fun bannerShowAndClickEventsReachTheHostReporter() {
        val view = openReader(server, "1002", "3001")
        waitFor("the banner ad") { bannerAd(view).childCount > 0 }
        waitFor("the show event") { AppLogInitializer.events.any { it.first == "show_novel_ad" } }
        tapOn(view, bannerAd(view).getChildAt(0))
        // The tap is taken by the ad, so no menu dialog is opened.
        assertFalse(menuShown())
        val click = AppLogInitializer.events.last { it.first == "click_novel_ad" }.second
        assertEquals("reader_bottom_banner", click.getString("ad_position"))
        assertEquals("1002", click.getString("novel_id"))
    }

    /** A tap that a view over the page takes opens no menu. */
    private fun menuShown() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true

    private fun current(view: NovelReaderView) = view.client!!.pageContainer.currentPage!!
    /**
     * single() requires the ad page to hold exactly one line, the ad line, and fails otherwise.
     */
    private fun adLine(view: NovelReaderView) = current(view).lineList.single() as ChapterAdLine
    private fun tip(view: NovelReaderView) = adLine(view).getView().findViewById<TextView>(R.id.novel_page_ad_tip)

    /** Turns to the next page, drawing each, until [found] holds for the page shown. */
    private fun turnUntil(view: NovelReaderView, what: String, found: () -> Boolean) = waitFor(what) {
        // The reader turns only while the wanted page is not shown, so it stops on that page. It
        // draws each time so the page's lines are laid out before the check.
        if (!found()) view.framePager.turnToNextPage(true)
        draw(view)
        found()
    }

    private fun turnToTheAdPage(view: NovelReaderView) = turnUntil(view, "the next chapter's ad page") {
        // The ad page must also have its ad filled, that is, the ad container has a child.
        ReaderAdHelper.isAdPage(current(view)) && adLine(view).getView().findViewById<ViewGroup>(R.id.novel_page_ad).childCount > 0
    }

    private fun rewardTip(view: NovelReaderView) = current(view).lineList.filterIsInstance<ExcitingAdLine>().singleOrNull()

    @Test
    fun theAdPageBetweenChaptersHoldsTheReaderUntilItsCountdownEnds() {
        val view = openReader(server, "1003", "4001")
        turnToTheAdPage(view)
        assertEquals("4002", current(view).chapterId)
        // The tip counts down from 3 seconds, then 2, then shows no number, as the clock advances
        // 1 and then 2 more seconds.
        assertEquals("3秒后，继续阅读下一章", tip(view).text.toString())
        tapOn(view, tip(view))
        assertFalse(menuShown())
        // The next page is refused while the countdown runs, so the reader stays on the ad page.
        assertFalse(view.framePager.turnToNextPage(true))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("2秒后，继续阅读下一章", tip(view).text.toString())
        assertFalse(view.framePager.turnToNextPage(true))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("继续阅读下一章", tip(view).text.toString())
        // Once 3 seconds in total have passed, the turn succeeds and the reader moves on to
        // chapter 4002's text.
        assertTrue(view.framePager.turnToNextPage(true))
        waitFor("the chapter's text") { current(view).chapterId == "4002" && !ReaderAdHelper.isAdPage(current(view)) && current(view).lineList.isNotEmpty() }
    }

    @Test
    fun theRewardedVideoFromTheTipGivesAdFreeTimeOnlyWithAVerifiedReward() {
        val view = openReader(server, "1004", "5001")
        waitFor("the banner ad") { bannerAd(view).childCount > 0 }
        turnToTheAdPage(view)
        assertEquals("看15秒视频，可以免广告", tip(view).text.toString())

        tip(view).performClick()
        // With the reward not verified, the video ends with a failure toast and nothing changes.
        // The page stays an ad page and the banner stays visible.
        waitFor("the video's end") { ShadowToast.getTextOfLatestToast() == "未看完视频，免广告失败" }
        assertTrue(AppLogInitializer.events.any { it.first == "show_novel_ad" && it.second.optString("ad_type") == "inspire" })
        assertTrue(ReaderAdHelper.isAdPage(current(view)))
        assertEquals(View.VISIBLE, banner(view).visibility)

        TTAdSdk.setRewardVerifiedForTest(true)
        tip(view).performClick()
        // A verified reward hides the banner and reloads the chapter without its ad page.
        waitFor("the reward") { ShadowToast.getTextOfLatestToast() == "已开启30分钟无广告畅读" }
        assertEquals(View.GONE, banner(view).visibility)
        waitFor("the chapter reloaded without its ad page") {
            // The reader is drawn on each poll so that the reloaded chapter gets laid out.
            draw(view)
            current(view).chapterId == "5002" && current(view).lineList.isNotEmpty() && !ReaderAdHelper.isAdPage(current(view))
        }
    }

    @Test
    fun anAdPageWhoseCountdownEndedDoesNotHoldTheReaderAgain() {
        val view = openReader(server, "1003", "4001")
        turnToTheAdPage(view)
        // The countdown is run out in full before the reader moves on.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(view.framePager.turnToNextPage(true))
        waitFor("the chapter's text") { draw(view); !ReaderAdHelper.isAdPage(current(view)) && current(view).lineList.isNotEmpty() }
        assertTrue(view.framePager.turnToPrevPage(true))
        waitFor("the ad page again") { draw(view); ReaderAdHelper.isAdPage(current(view)) }
        // Back on the ad page, the tip shows the ended text with no number, and the next turn is
        // allowed at once.
        assertEquals("继续阅读下一章", tip(view).text.toString())
        assertTrue(view.framePager.turnToNextPage(true))
    }

    @Test
    fun theRewardTipAtAChaptersEndGivesAdFreeTimeWithAVerifiedRewardThenHides() {
        val view = openReader(server, "1004", "5001")
        // The reward tip is an ExcitingAdLine near the chapter's end, so pages are turned until
        // the tip shows.
        turnUntil(view, "the chapter's reward tip") { rewardTip(view) != null }
        val tip = rewardTip(view)!!.getView().findViewById<TextView>(R.id.novel_inspire_ad_tip)
        assertEquals("看15秒视频，可以免广告", tip.text.toString())
        // The tip sits at the page's bottom, below the chapter's last line, and its view draws nothing above it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // The tip's grandparent is the offer's container, whose top is compared with the bottom of
        // the chapter's last text line.
        val offer = tip.parent.parent as View
        assertTrue(offer.top >= current(view).lineList.filterIsInstance<LineText>().last().rectF.bottom)
        assertEquals(null, rewardTip(view)!!.getView().background)

        TTAdSdk.setRewardVerifiedForTest(true)
        tapOn(view, tip)
        assertFalse(menuShown())
        waitFor("the reward") { ShadowToast.getTextOfLatestToast() == "已开启30分钟无广告畅读" }
        // The tip's line is kept in the reloaded chapter but hidden: once it has rendered, its
        // view is GONE.
        turnUntil(view, "the tip in the reloaded chapter") { rewardTip(view)?.hasRendered() == true }
        assertEquals(View.GONE, rewardTip(view)!!.getView().visibility)
    }
}
