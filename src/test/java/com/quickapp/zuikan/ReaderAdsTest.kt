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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import unnamed.AppLogInitializer

/** Issue 10: the reader's ads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the legacy Paint can break a line past its text
class ReaderAdsTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        server = TestServer.use()
        AppLogInitializer.events.clear()
    }

    private fun banner(view: NovelReaderView) = view.getReaderCustomView() as BannerAdView
    private fun bannerAd(view: NovelReaderView): ViewGroup = banner(view).findViewById<FrameLayout>(R.id.novel_banner_ad_container)

    @Test
    fun theBannerLoadsShowsAndRefreshesAfterItsHoldTime() {
        val view = openReader(server, "1002", "3001")
        waitFor("the banner ad") { bannerAd(view).childCount > 0 }
        val first = bannerAd(view).getChildAt(0)
        assertEquals(View.VISIBLE, banner(view).visibility)
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        waitFor("the refreshed banner") { bannerAd(view).childCount > 0 && bannerAd(view).getChildAt(0) !== first }
    }

    @Test
    fun bannerShowAndClickEventsReachTheHostReporter() {
        val view = openReader(server, "1002", "3001")
        waitFor("the banner ad") { bannerAd(view).childCount > 0 }
        waitFor("the show event") { AppLogInitializer.events.any { it.first == "show_novel_ad" } }
        bannerAd(view).getChildAt(0).performClick()
        val click = AppLogInitializer.events.last { it.first == "click_novel_ad" }.second
        assertEquals("reader_bottom_banner", click.getString("ad_position"))
        assertEquals("1002", click.getString("novel_id"))
    }
}
