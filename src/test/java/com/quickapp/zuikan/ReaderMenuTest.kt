/*
 * Robolectric tests of the reader's menu and its panels. Each test opens the reader activity from
 * a channel link served by the stub server, taps the page centre to get the menu dialog, and
 * clicks its views. The tests then check the config, the page shown, the window, the saved
 * preferences and the server's request log. The main looper stays paused, so the tests advance it
 * with idle or later and poll with waitFor until chapter loads and animations finish. openReader
 * sets shownReader, which chapterShown and textSize read, so those always describe the reader
 * opened last. Tests that replace host services or data sources restore them in finally, so later
 * tests see the defaults again.
 */
package com.quickapp.zuikan

import android.content.Context
import android.net.Uri
import android.os.Looper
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.ReaderClientWrapper
import unnamed.CustomReaderMenuDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pages break lines by measured text
class ReaderMenuTest {
    private lateinit var server: ContentServer

    @Before
    fun useServer() {
        // Runs before each test, so every test gets its own server.
        server = TestServer.use()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Gives each test a fixed system brightness of 128 out of 255, so the brightness checks
        // start from the same value.
        android.provider.Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 128)
    }

    /**
     * Runs only the main-looper tasks that are due now and does not advance the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the menu's animations and delays run out. */
    private fun later(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /** Opens the reader from the channel page's link, as a user does, and waits for the first page. */
    private fun openReader(bookId: String = "1001", itemId: String = "2001", linkQuery: String = ""): ActivityController<NovelReaderActivity> {
        // The query is URL-encoded before it is appended, so "&novel_data_source=third" arrives as
        // "%26novel_data_source%3Dthird" inside the link.
        val link = server.readerLink(bookId, itemId) + java.net.URLEncoder.encode(linkQuery, "UTF-8")
        // setup() takes the activity through create, start and resume and makes it visible.
        val controller = Robolectric.buildActivity(NovelReaderActivity::class.java, tapChannelLink(link)).setup()
        // Stored so that chapterShown and textSize follow the reader opened last.
        shownReader = controller.get().readerView()
        // Polls until the first page has lines.
        waitFor("the first page") { shownReader?.client?.pageContainer?.currentPage?.lineList?.isNotEmpty() == true }
        return controller
    }

    /**
     * Searches the window's view tree, and fails if no reader view is found.
     */
    private fun NovelReaderActivity.readerView(): NovelReaderView = findReaderView(window.decorView)!!
    private var shownReader: NovelReaderView? = null
    /**
     * Stays null while the current page is still empty, so a wait on it ends only when a loaded
     * page of that chapter is current.
     */
    private fun chapterShown(): String? = shownReader?.client?.pageContainer?.currentPage?.takeIf { it.lineList.isNotEmpty() }?.chapterId

    /** Taps the middle of the page and returns the menu it opens. */
    private fun openMenu(reader: NovelReaderView): CustomReaderMenuDialog {
        // A tap in the centre of the page is what opens the menu.
        tap(reader, reader.width / 2f, reader.height / 2f)
        // The most recently shown dialog in the app, which must be the reader's menu.
        val menu = ShadowDialog.getLatestDialog()
        assertTrue("no menu opened", menu is CustomReaderMenuDialog && menu.isShowing)
        return menu as CustomReaderMenuDialog
    }

    @Test
    fun aTapInTheMiddleOpensTheMenuAndClosesIt_backLeavesTheReader() {
        val activity = openReader().get()
        val reader = activity.readerView()
        var menu = openMenu(reader)
        // A click on the dialog's content area outside its panels closes the menu.
        menu.findViewById<android.view.View>(R.id.menu_dialog_content).performClick()
        // Lets the close animation finish before the check.
        later()
        assertFalse(menu.isShowing)
        menu = openMenu(reader)
        menu.findViewById<android.view.View>(R.id.back_button).performClick()
        later()
        assertFalse(menu.isShowing)
        // The back button closes the menu and also finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theContentsButtonOpensTheCatalogWhoseRowsOpenTheirChapter() {
        // Book 1002's three chapters match the three rows expected in the catalog.
        val reader = openReader("1002", "3001").get().readerView()
        val menu = openMenu(reader)
        menu.findViewById<android.view.View>(R.id.catalog).performClick()
        later()
        assertFalse(menu.isShowing)
        // The reader is drawn on each poll so that the list lays out and creates its rows.
        waitFor("the catalog's rows") { draw(reader); reader.isPanelShowing() && reader.catalogListView.childCount == 3 }
        // The third row belongs to chapter 3003.
        tapOn(reader, reader.catalogListView.getChildAt(2))
        later()
        waitFor("chapter 3003") { chapterShown() == "3003" }
    }

    @Test
    fun theSeekBarAndPreviousNextButtonsOpenAnotherChapter() {
        val reader = openReader("1002", "3002").get().readerView()
        val menu = openMenu(reader)
        // The progress tab shows the previous and next buttons and the seek bar.
        menu.findViewById<android.view.View>(R.id.progress).performClick()
        menu.findViewById<android.view.View>(R.id.next_one).performClick()
        later()
        waitFor("chapter 3003") { chapterShown() == "3003" }

        menu.findViewById<android.view.View>(R.id.previous_one).performClick()
        later()
        waitFor("chapter 3002") { chapterShown() == "3002" }

        val seekBar = menu.findViewById<android.widget.SeekBar>(R.id.seek_bar)
        // The seek bar's listener is driven by hand in the order a drag produces: start, progress
        // change, stop.
        val drag = shadowOf(seekBar).onSeekBarChangeListener
        drag.onStartTrackingTouch(seekBar)
        seekBar.progress = 0
        drag.onProgressChanged(seekBar, 0, true)
        drag.onStopTrackingTouch(seekBar)
        later()
        // Progress 0 opens the book's first chapter.
        waitFor("chapter 3001") { chapterShown() == "3001" }
    }

    @Test
    fun settingsChangeTheOpenBookAndStaySetWhenTheReaderOpensAgain() {
        val activity = openReader("1002", "3002").get()
        val reader = activity.readerView()
        val config = reader.client!!.config
        val menu = openMenu(reader)
        // Opens the settings panel, which holds the text-size buttons.
        menu.findViewById<android.view.View>(R.id.setting).performClick()
        later()
        val minus = menu.findViewById<android.view.View>(R.id.text_size_minus)
        val plus = menu.findViewById<android.view.View>(R.id.text_size_plus)

        // Text size: down to the smallest, where − is disabled, then up to the largest; the page is laid out again at once.
        while (minus.isEnabled) { minus.performClick(); later() }
        // The − button is disabled at the smallest size, so the loop ends there.
        val smallest = config.paraTextSize
        // The page shown is laid out again at the new size.
        waitFor("the page in the smallest size") { chapterShown() == "3002" && textSize() == smallest }
        plus.performClick()
        later()
        // One step up enables − again.
        assertTrue(minus.isEnabled)
        assertTrue(config.paraTextSize > smallest)
        while (plus.isEnabled) { plus.performClick(); later() }
        val largest = config.paraTextSize
        waitFor("the page in the largest size") { chapterShown() == "3002" && textSize() == largest }

        // Page-turn mode, theme and brightness.
        menu.findViewById<android.view.View>(R.id.page_turning_mode_up_down).performClick()
        // Mode 4 is the up-down page-turn mode chosen here.
        assertEquals(4, reader.getPager().pageTurnMode)
        menu.findViewById<android.view.View>(R.id.theme_green).performClick()
        idle()
        // The reader's background follows the config's background colour for the chosen theme.
        assertEquals(config.backgroundColor, (reader.background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(3, config.theme)
        // A finger at 30% of the brightness slider's track.
        val brightness = menu.findViewById<android.widget.SeekBar>(R.id.seekbar_brightness)
        // The tap lands at the left padding plus 30% of the track; for a width of 600 with 20 px
        // of padding on each side, x = 20 + 0.3 × 560 = 188.
        tap(brightness, brightness.paddingLeft + 0.3f * (brightness.width - brightness.paddingLeft - brightness.paddingRight), brightness.height / 2f)
        // The window brightness becomes the fraction 0.3, not a 0–255 value.
        assertEquals(0.3f, activity.window.attributes.screenBrightness, 0.01f)

        // A new activity opens afterwards, so the asserts that follow test what was saved, not
        // what the old reader holds.
        activity.finish()
        val again = openReader("1002", "3002").get()
        val config2 = again.readerView().client!!.config
        assertEquals(largest, config2.paraTextSize)
        // shownReader now points at the new reader, so textSize reads its page.
        assertEquals(largest, textSize())
        assertEquals(4, again.readerView().getPager().pageTurnMode)
        assertEquals(3, config2.theme)
        assertEquals(config2.backgroundColor, (again.readerView().background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(0.3f, again.window.attributes.screenBrightness, 0.01f)
    }

    /** The text size of the body lines on the page shown. */
    private fun textSize(): Int? = shownReader?.client?.pageContainer?.currentPage?.lineList
        ?.filterIsInstance<com.belnevio.reader.lib.model.LineText>()?.lastOrNull()?.textSize

    @Test
    fun autoReadStartsItsGearChangesTheSpeedAndExitStopsIt() {
        val reader = openReader("1002", "3001").get().readerView()
        // Auto-read is the settings panel's page-turn mode 5; a tap outside the panel closes the menu.
        val menu = openMenu(reader)
        menu.findViewById<android.view.View>(R.id.setting).performClick()
        later()
        // Picking auto-read from the settings starts auto-read once the menu is closed by the tap
        // below.
        menu.findViewById<android.view.View>(R.id.page_turning_mode_auto_read).performClick()
        menu.findViewById<android.view.View>(R.id.menu_dialog_content).performClick()
        later()
        assertFalse(menu.isShowing)
        assertEquals(5, reader.getPager().pageTurnMode)
        // Reads the private scroller by reflection so its state and step can be checked.
        val scroller = autoScroller(reader)
        assertTrue(scroller.isRunning)
        // The floating pill that is shown while auto-read runs.
        val pill = findIn<com.bytedance.novel.reader.lib.widget.AutoReadSettingLayout>(reader)!!
        // The scroll step at the starting gear, for comparison after the gear change.
        val slow = scrollStep(scroller)
        // A click on the pill opens the speed sheet.
        pill.performClick()
        idle()
        val sheet = findIn<com.bytedance.novel.reader.lib.widget.AutoReadSpeedLayout>(reader)!!
        later()
        // Its labels lie apart; a tap on either end of its speed bar sets the gear and turns no page.
        val labels = listOf(R.id.tv_slow, R.id.tv_standard, R.id.tv_fast).map { sheet.findViewById<android.view.View>(it) }
        // The three labels do not overlap from left to right.
        assertTrue(labels[0].right <= labels[1].left && labels[1].right <= labels[2].left)
        // The chapter and page index before the taps, which must not change.
        val page = reader.client!!.pageContainer.currentPage.let { it.chapterId to it.index }
        val gear = sheet.findViewById<android.widget.SeekBar>(R.id.speed_seek_bar)
        // The taps land 1 px from each end of the speed bar; the last tap, at the right end,
        // leaves gear 7 set.
        tapOn(reader, gear, 1f)
        tapOn(reader, gear, gear.width - 1f)
        // The taps hit the sheet, not the page beneath it, so no page turns.
        assertEquals(page, reader.client!!.pageContainer.currentPage.let { it.chapterId to it.index })
        assertEquals(7, reader.client!!.config.autoPageSpeedGear)
        // The higher gear moves the page by a larger step.
        assertTrue(scrollStep(scroller) > slow)

        // The exit puts the page scrolled part of the way back in its place.
        assertTrue(reader.client!!.pageContainer.currentView.translationY < 0f)
        // The exit button stops auto-read and puts the scrolled page back in place.
        tapOn(reader, sheet.findViewById(R.id.tv_exit_auto_read))
        later()
        assertTrue(scroller.isStopped)
        // The page's translation is reset to zero.
        assertEquals(0f, reader.client!!.pageContainer.currentView.translationY)
        assertTrue(reader.getPager().pageTurnMode != 5)
        // The pill must either be detached or not visible.
        assertEquals(null, findIn<com.bytedance.novel.reader.lib.widget.AutoReadSettingLayout>(reader)?.takeIf { it.parent != null && it.visibility == android.view.View.VISIBLE })
    }

    @Test
    fun leavingTheReaderDuringAutoReadLeavesTheDefaultPageTurnModeSaved() {
        val controller = openReader("1002", "3001")
        val menu = openMenu(controller.get().readerView())
        menu.findViewById<android.view.View>(R.id.setting).performClick()
        later()
        menu.findViewById<android.view.View>(R.id.page_turning_mode_auto_read).performClick()
        later()
        // The activity is torn down while auto-read is still on.
        controller.pause().stop().destroy()
        // No mode was chosen before auto-read: the default (3) is what the next reader opens with.
        assertEquals(3, unnamed.DefaultReaderConfig(RuntimeEnvironment.getApplication()).pageTurnMode)
    }

    @Test
    fun autoReadsPillAndSpeedSheetShownAgainWhileTheyHideStayShown() {
        val reader = openReader("1003", "4001").get().readerView()
        // Both panels are shown, then given time to finish appearing.
        reader.showAutoReadSetting()
        reader.showAutoReadSpeed()
        later()
        // Shown again before their fade-out and slide-down end.
        reader.hideAutoReadSetting()
        reader.hideAutoReadSpeed()
        reader.showAutoReadSetting()
        reader.showAutoReadSpeed()
        // Lets the cancelled hide animations and the new show animations run out.
        later()
        val pill = findIn<com.bytedance.novel.reader.lib.widget.AutoReadSettingLayout>(reader)
        // An alpha of 1 means the fade-out did not complete.
        assertTrue(pill?.parent != null && pill.alpha == 1f)
        val sheet = findIn<com.bytedance.novel.reader.lib.widget.AutoReadSpeedLayout>(reader)
        // A translationY of 0 means the slide-down did not complete.
        assertTrue(sheet?.parent != null && sheet.translationY == 0f)
    }

    /**
     * The scroller is a private field of AbsReaderLayout, read by reflection.
     */
    private fun autoScroller(reader: NovelReaderView) = com.belnevio.reader.lib.widget.AbsReaderLayout::class.java
        .getDeclaredField("autoPager").apply { isAccessible = true }.get(reader) as unnamed.AutoScroller

    /**
     * Calls the private getScrollStep by reflection; it returns an Int.
     */
    private fun scrollStep(scroller: unnamed.AutoScroller) = unnamed.AutoScroller::class.java
        .getDeclaredMethod("getScrollStep").apply { isAccessible = true }.invoke(scroller) as Int

    /**
     * The reified type lets callers write findIn<Type>(view) without passing a class object.
     */
    private inline fun <reified T : android.view.View> findIn(view: android.view.View): T? = findOf(view, T::class.java)

    /**
     * A depth-first search that checks the view itself first, then its children in order, and
     * returns the first match or null.
     */
    private fun <T : android.view.View> findOf(view: android.view.View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findOf(g.getChildAt(it), type) } }

    @Test
    fun addToShelfRecordsTheBookAndHidesTheButton_theShelfTipAddsItToo() {
        val activity = openReader("1001", "2001").get()
        val reader = activity.readerView()
        val menu = openMenu(reader)
        // Opening the menu sends the shelf-check request.
        waitFor("the shelf check") { server.requests.any { it.startsWith("/api/novel/open/book/bookshelf/check/v1") } }
        // Its answer, written on the network's thread, comes before the add (a later one would show the button again).
        val check = CustomReaderMenuDialog::class.java.getDeclaredField("requestDisposable").apply { isAccessible = true }
        // The request counts as answered once its disposable reports that it is disposed.
        waitFor("the shelf check's answer") { (check.get(menu) as io.reactivex.disposables.Disposable?)?.isDisposed == true }
        val add = menu.findViewById<android.view.View>(R.id.add_bookshelf)
        assertEquals(android.view.View.VISIBLE, add.visibility)
        add.performClick()
        // The add button hides once the add has been answered.
        waitFor("the book on the shelf") { add.visibility == android.view.View.GONE }
        assertTrue(server.requests.any { it.startsWith("/api/novel/open/book/bookshelf/add/v1") })
        assertEquals("1", (reader.client!!.bookInfoProvider.bookData as com.bytedance.novel.data.NovelSimpleInfo).inShelf)
        // A blocking query to the server confirms that the book's shelf status is now 1.
        assertEquals(1, unnamed.BookShelfInfoRequest().asyncRun(unnamed.BookShelfParams("1001", "0")).blockingGet().status)

        // The shelf tip comes after 15 minutes of reading; its add puts book 1002 on the shelf.
        val other = openReader("1002", "3001").get().readerView()
        assertEquals(null, findIn<com.bytedance.novel.view.shelf.ShelfTipView>(other)?.takeIf { it.parent != null })
        // Counts simulated minutes until the tip is shown, capped at 20 so the loop always ends.
        var minutes = 0
        while (findIn<com.bytedance.novel.view.shelf.ShelfTipView>(other)?.takeIf { it.isShown } == null && minutes < 20) {
            // Advances the clock by one minute and runs everything that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
            minutes++
        }
        // The tip appears at exactly 15 minutes.
        assertEquals(15, minutes)
        val tip = findIn<com.bytedance.novel.view.shelf.ShelfTipView>(other)!!
        tip.findViewById<android.view.View>(R.id.component_shelf_add_icon).performClick()
        waitFor("book 1002 on the shelf") { !tip.isShown }
        // Polls the server until it reports book 1002 as on the shelf.
        waitFor("book 1002 on the shelf") { unnamed.BookShelfInfoRequest().asyncRun(unnamed.BookShelfParams("1002", "0")).blockingGet().status == 1 }
        assertEquals("1", (other.client!!.bookInfoProvider.bookData as com.bytedance.novel.data.NovelSimpleInfo).inShelf)
    }

    @Test
    fun moreMenuAndGiftHandTheirPagesToTheRouter() {
        val activity = openReader("1001", "2001").get()
        // The host's business service stands in: a page URL that is not the SDK's own goes to its handleDeepLink.
        val links = mutableListOf<Uri>()
        unnamed.ServiceRegistry.register(object : unnamed.NovelBusinessService() {
            override fun handleDeepLink(context: Context, uri: Uri, extra: android.os.Bundle?): Boolean = links.add(uri)
        })
        try {
            val menu = openMenu(activity.readerView())
            menu.findViewById<android.view.View>(R.id.more_button).performClick()
            // single() also checks that exactly one link was handed over.
            assertTrue(links.toString(), links.single().toString().contains("/novel_reader/page/more-menu.html?themeType=1"))
            val gift = openMenu(activity.readerView()).findViewById<android.view.View>(R.id.send_gift)
            assertEquals(android.view.View.VISIBLE, gift.visibility)
            gift.performClick()
            assertTrue(links.toString(), links.last().toString().contains("/novel_reader/page/praise-menu.html?themeType=1"))
        } finally {
            // Puts back a plain service, so later tests do not record links.
            unnamed.ServiceRegistry.register(unnamed.NovelBusinessService())
        }
    }

    @Test
    fun theFontSliderSetsTheTextSizeFromTheSizeListAtOnce() {
        val activity = openReader("1002", "3002").get()
        val reader = activity.readerView()
        val menu = openMenu(reader)
        menu.findViewById<android.view.View>(R.id.setting).performClick()
        later()
        val slider = menu.findViewById<android.widget.SeekBar>(R.id.font_adjust)
        val drag = shadowOf(slider).onSeekBarChangeListener
        drag.onStartTrackingTouch(slider)
        // 78 lies between two levels. On release the slider snaps to 80, level 4 at 20 per level.
        slider.progress = 78
        drag.onStopTrackingTouch(slider)
        assertEquals(80, slider.progress) // snapped to level 4
        // The size list holds dp values; entry 4 is converted to pixels to give the expected size.
        val sizes = reader.client!!.getManager(unnamed.ReaderConfigManager::class.java).fontSizeList
        val expected = unnamed.DeviceUtils.dpToPx(activity, sizes[4].toFloat())
        assertEquals(expected, reader.client!!.config.paraTextSize)
        waitFor("the page in the chosen size") { chapterShown() == "3002" && textSize() == expected }
    }

    @Test
    fun dayNightGoesToTheNightThemeAndBackToTheLastDayTheme() {
        val reader = openReader("1002", "3002").get().readerView()
        val config = reader.client!!.config
        val menu = openMenu(reader)
        // Yellow is chosen first, so the night toggle has a day theme to go back to.
        menu.findViewById<android.view.View>(R.id.theme_yellow).performClick()
        val dayNight = menu.findViewById<android.view.View>(R.id.day_mode)
        dayNight.performClick()
        idle()
        // Theme 5 is night.
        assertEquals(5, config.theme)
        assertEquals(config.backgroundColor, (reader.background as android.graphics.drawable.ColorDrawable).color)
        // The page in view takes the night background too.
        assertEquals(config.backgroundColor, (reader.client!!.pageContainer.currentView.background as android.graphics.drawable.ColorDrawable).color)
        dayNight.performClick()
        idle()
        // The second toggle goes back to theme 2, the yellow chosen before.
        assertEquals(2, config.theme)
        assertEquals(config.backgroundColor, (reader.background as android.graphics.drawable.ColorDrawable).color)
    }
    /** The host's audio settings with listening offered. */
    class AudioOn : com.bytedance.novel.settings.NovelAudioSettings {
        /**
         * Turns on enable_new_audio by parsing it from JSON into the host's audio config.
         */
        override fun config(): unnamed.NovelAudioConfig = com.google.gson.Gson().fromJson("{\"enable_new_audio\":true}", unnamed.NovelAudioConfig::class.java)
    }

    @Test
    fun theAudioButtonShowsForABookWithToneAndItsTapReportsAndStopsTheAudio() {
        // Maps the audio settings type to AudioOn, so the reader offers listening.
        unnamed.ClassRegistry.register(com.bytedance.novel.settings.NovelAudioSettings::class.java, AudioOn::class.java)
        val stops = mutableListOf<unnamed.AudioAutoPlayController.StopEvent>()
        val player = object : unnamed.Listener<unnamed.AudioAutoPlayController.StopEvent> {
            override fun onEvent(o: unnamed.AudioAutoPlayController.StopEvent) { stops.add(o) }
        }
        // Registered on the shared event bus and removed in finally, so later tests don't collect
        // events.
        unnamed.EventBusHolder.getEventBus().register(player)
        try {
            val reader = openReader("1003", "4001").get().readerView()
            // The host audio player's container beside the reader: hidden while the menu shows, shown again after.
            val container = (reader.parent as android.view.ViewGroup).findViewById<android.view.View>(R.id.novel_reader_audio_auto_play_container)
            var menu = openMenu(reader)
            later()
            assertEquals(android.view.View.VISIBLE, menu.findViewById<android.view.View>(R.id.bottom_audio_play).visibility)
            // The audio container is hidden while the menu shows.
            assertEquals(android.view.View.GONE, container.visibility)
            menu.findViewById<android.view.View>(R.id.menu_dialog_content).performClick()
            later()
            assertEquals(android.view.View.VISIBLE, container.visibility)

            menu = openMenu(reader)
            menu.findViewById<android.view.View>(R.id.bottom_audio_play).performClick()
            // One tap on the audio button sends exactly one stop event.
            assertEquals(1, stops.size)
            // The last logged event of that name; second holds its parameters as JSON.
            val click = unnamed.AppLogInitializer.events.last { it.first == "audio_button_click" }.second
            assertEquals("1003", click.getString("novel_id"))
        } finally {
            unnamed.EventBusHolder.getEventBus().removeListener(player)
        }
    }
    /** A host's third-party source: the server's content under its own key, with a detail page of its own. */
    class ThirdPartySource(content: com.bytedance.novel.data.source.DataSource) : com.bytedance.novel.data.source.DataSource by content {
        /**
         * The source's own detail page, which switching the reading mode off opens.
         */
        override val detailUrl: String get() = "https://source.example/book/1002"
    }

    @Test
    fun turningTheReadingModeOffForAThirdPartySourceAsksThenOpensTheSourcePageAndLeaves() {
        val app = RuntimeEnvironment.getApplication()
        // Registered under the key "third", which the link's novel_data_source parameter selects.
        com.bytedance.novel.data.source.NovelDataSource.setDataSource(ThirdPartySource(com.bytedance.novel.data.source.impl.DefaultDataSource(app)), "third")
        val links = mutableListOf<Uri>()
        unnamed.ServiceRegistry.register(object : unnamed.NovelBusinessService() {
            override fun handleDeepLink(context: Context, uri: Uri, extra: android.os.Bundle?): Boolean = links.add(uri)
        })
        try {
            val activity = openReader("1002", "3001", "&novel_data_source=third").get()
            val menu = openMenu(activity.readerView())
            val readingMode = menu.findViewById<android.widget.CompoundButton>(R.id.bottom_close_search_parse)
            assertEquals(android.view.View.VISIBLE, readingMode.visibility)
            assertTrue(readingMode.isChecked)

            // Cancel keeps it on.
            readingMode.performClick()
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
            // Lets the cancel take effect before the checks.
            idle()
            assertTrue(readingMode.isChecked)
            assertFalse(activity.isFinishing)

            // Confirm turns it off, opens the source's page and leaves the reader.
            readingMode.performClick()
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            // Lets the confirm take effect before the checks.
            idle()
            assertFalse(readingMode.isChecked)
            // Only one link was handed over, and it is the source's detail page.
            assertTrue(links.toString(), links.single().toString().startsWith("https://source.example/book/1002"))
            assertTrue(activity.isFinishing)
        } finally {
            unnamed.ServiceRegistry.register(unnamed.NovelBusinessService())
            // Clears the "third" source so later readers do not use it.
            com.bytedance.novel.data.source.NovelDataSource.setDataSource(null, "third")
        }
    }
    @Test
    fun theChannelGuideCountsAShowAfterThreeDistinctChaptersRead() {
        val reader = openReader("1002", "3001").get().readerView()
        // The per-book preferences that hold the channel guide's counters.
        val guide = RuntimeEnvironment.getApplication().getSharedPreferences("novel_reader_1002", Context.MODE_PRIVATE)
        val menu = openMenu(reader)
        menu.findViewById<android.view.View>(R.id.progress).performClick()
        menu.findViewById<android.view.View>(R.id.next_one).performClick()
        later()
        waitFor("chapter 3002") { chapterShown() == "3002" }
        menu.findViewById<android.view.View>(R.id.previous_one).performClick()
        later()
        waitFor("chapter 3001") { chapterShown() == "3001" }
        // After two distinct chapters, 3001 and 3002, no show has been counted yet.
        assertEquals(0, guide.getInt("key_channel_dialog_show_total", 0))
        menu.findViewById<android.view.View>(R.id.seek_bar).let { it as android.widget.SeekBar }.let { bar ->
            shadowOf(bar).onSeekBarChangeListener.run { onStartTrackingTouch(bar); bar.progress = 2; onProgressChanged(bar, 2, true); onStopTrackingTouch(bar) }
        }
        later()
        waitFor("chapter 3003") { chapterShown() == "3003" }
        // Chapter 3003 is the third distinct chapter, so one show is counted; going back to 3001
        // did not count as a new chapter.
        assertEquals(1, guide.getInt("key_channel_dialog_show_total", 0))
        // The time of the show is saved along with the count.
        assertTrue(guide.getLong("key_channel_dialog_show_time", 0L) > 0L)
    }
}
