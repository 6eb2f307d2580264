/*
 * Builds the reader session in open. A ReaderClient.Builder gets providers and pager interceptors
 * and is wrapped in a ReaderClientWrapper that becomes this layout's reader client. Open then adds
 * the bottom banner, the tips, a full-size overlay for the shelf tip, a "novel.retry" receiver and
 * two event-bus listeners: one reopens changed chapters and one saves the reading position. The
 * first chapter opens only after the catalog load ends, whether it succeeds or fails. Methods that
 * read readerClient need open to have run first. release tears down these parts and releases the
 * client last.
 */
package com.bytedance.novel.reader.view

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.view.GravityCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnevio.reader.lib.model.ChapterChangedArgs
import com.belnevio.reader.lib.model.ProgressData
import com.belnevio.reader.lib.model.TaskEndArgs
import com.belnevio.reader.lib.pager.FramePager
import com.belnevio.reader.lib.util.AbstractReceiver
import com.bytedance.novel.pangolin.commercialize.base.banner.BannerAdView
import com.bytedance.novel.reader.lib.widget.DefaultReaderLayout
import com.bytedance.novel.view.CoverViewManager
import com.bytedance.novel.view.docker.NovelReaderCustomView
import com.bytedance.novel.view.shelf.ShelfTipView
import com.quickapp.zuikan.R
import io.reactivex.disposables.Disposable
import unnamed.AudioAutoPlayController
import unnamed.AudioMonitorFrameController
import unnamed.BookCoverInterceptor
import unnamed.BookInfoChapterInterceptor
import unnamed.CatalogAdapter
import unnamed.CatalogDrawer
import unnamed.DefaultDataProvider
import unnamed.EmptyBookData
import unnamed.IndexDataAdapter
import unnamed.LaunchTimer
import unnamed.Listener
import unnamed.NovelDialogManager
import unnamed.NovelIndexProvider
import unnamed.PageInfoDrawer
import unnamed.PagerTouchState
import unnamed.ReaderClient
import unnamed.ReaderClientWrapper
import unnamed.ReaderDependency
import unnamed.ReaderExceptionViewHandler
import unnamed.ReaderInterceptor
import unnamed.CustomReaderMenuDialog
import unnamed.ReaderPageManager
import unnamed.ReaderTipsView
import unnamed.RecommendBookInterceptor
import unnamed.SharedPrefsStore
import unnamed.ThemeIndexHolder
import unnamed.TitleMarginLayout
import unnamed.TitleLineText
import unnamed.DeviceUtils

/**
 * The reader screen's layout: the pages, the catalog drawer and the chapter-edge tip, over a
 * ReaderClientWrapper built from the opening URL.
 */
class NovelReaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    DefaultReaderLayout(context, attrs, defStyle) {

    /**
     * Reader switches read by the catalog and the cover page.
     */
    class Settings {
        /**
         * Read twice. open passes its current value to BookCoverInterceptor once, while openFirst
         * reads it again each time, so a change after open only affects which page openFirst asks
         * for.
         */
        var isCoverEnabled: Boolean = true
    }

    /**
     * Posted on the client's event bus after the reader theme changed.
     */
    class ThemeChangedEvent(val theme: Int)

    /**
     * Shared by every reader view in the process, not per instance.
     */
    companion object {
        @JvmField
        val settings = Settings()

        @JvmStatic
        var isReaderEnabled: Boolean = true

        /**
         * How the reader last jumped to a chapter from the menu ("process_bar", "click_pre_group",
         * "click_next_group").
         */
        @JvmStatic
        var jumpSource: String = ""
    }

    /**
     * Set by createCatalogView and released in release.
     */
    private var catalogDrawer: CatalogDrawer? = null
    private var readerCustomView: NovelReaderCustomView? = null
    private var adLoading: View? = null
    private var tipsView: ReaderTipsView? = null
    private var shelfTipView: ShelfTipView? = null
    private var retryReceiver: AbstractReceiver? = null
    /**
     * Kept so release can dispose the pending catalog load, and openFirst does not run on a
     * released reader.
     */
    private var catalogLoad: Disposable? = null
    /**
     * The one bar currently shown by showBottomDialog, or null.
     */
    private var bottomDialog: View? = null

    /**
     * Null until open sets a ReaderClientWrapper as the reader client.
     */
    val client: ReaderClientWrapper?
        get() = readerClient as? ReaderClientWrapper

    /**
     * Builds the reader session for the book and opens the chapter, or the book's saved reading
     * position: the cover first when the chapter is the book's first and the cover is enabled.
     */
    fun open(activity: Activity, novelId: String, chapterId: String, url: String) {
        // One preferences file per book, shared by the index provider and the dialog manager, so
        // each book's saved state stays apart.
        val store = SharedPrefsStore(activity, "novel_reader_$novelId")
        // A chapter's title line starts below the page's header, which reaches about 15dp into the text area.
        TitleLineText.topMargin = DeviceUtils.dpToPx(activity, 16f)
        val builder = ReaderClient.Builder(activity)
            .setIndexProvider(NovelIndexProvider(novelId, chapterId, activity, store))
            .setDataProvider(DefaultDataProvider(novelId, activity))
            .setBookInfoProvider(EmptyBookData(novelId))
            .setDependency(object : ReaderDependency {})
            .setPageContainer(AudioMonitorFrameController(LaunchTimer()))
            .setPageViewUpdater(ReaderExceptionViewHandler())
            .setLineParser(TitleMarginLayout())
            .setPageDecorator(PageInfoDrawer())
        // The same interceptor is the client's interceptor and also the first of the pagers.
        val interceptor = ReaderInterceptor()
        builder.setInterceptor(interceptor)
            // The chain runs them in reverse: a locked chapter's purchase page is made first, the
            // recommend header joins the first chapter's lines, then the cover page goes before
            // them, then every page is tagged.
            .addPagers(interceptor, RecommendBookInterceptor(null), BookCoverInterceptor(settings.isCoverEnabled), BookInfoChapterInterceptor())
        // The activity must be a LifecycleOwner, or this cast throws.
        val wrapper = ReaderClientWrapper(builder, activity as LifecycleOwner, NovelDialogManager(activity, store))
        wrapper.init(url, novelId, activity)
        wrapper.setReaderLayout(this)
        // From here on, the inherited readerClient used by the other methods is this wrapper.
        setReaderClient(wrapper)
        // The banner spans the width of the pager container and sits at its bottom edge.
        readerCustomView = BannerAdView(activity).also {
            it.attachReaderClient(wrapper)
            findViewById<FrameLayout>(R.id.frame_pager_container)
                .addView(it, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        tipsView = ReaderTipsView(activity, wrapper, findViewById(R.id.novel_reader_tips), this)
        // The shelf tip offers adding the book after a reading time, over the pages.
        val cover = RelativeLayout(activity)
        // Added after the banner, so this full-size overlay is drawn above it.
        findViewById<FrameLayout>(R.id.frame_pager_container).addView(cover, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The shelf tip places its views through CoverViewManager into the overlay added just
        // above.
        shelfTipView = ShelfTipView(activity, wrapper, CoverViewManager(cover))
        retryReceiver = object : AbstractReceiver(activity) {
            override fun onReceive(context: Context, intent: Intent, action: String) {
                // A retry on the error page loads the current page again, after the catalog when its load failed.
                if (wrapper.indexProvider.chapterCount == 0) loadCatalogThenOpen()
                else wrapper.pageContainer.currentPage?.let { openChapter(it.chapterId, 0, 0) }
            }
        }
        // Unregistered in release.
        retryReceiver?.register("novel.retry")
        // After a purchase or a reward the client announces the chapter changed: it opens again from the server.
        wrapper.eventBus.addListener(object : Listener<ChapterChangedArgs> {
            override fun onEvent(args: ChapterChangedArgs) {
                // The chapter reopens at page 0, with the event's source passed along.
                openChapter(args.chapterId, 0, args.source)
            }
        })
        // Each loaded page but an error page is the book's reading position; the next open starts there.
        wrapper.eventBus.addListener(object : Listener<TaskEndArgs> {
            override fun onEvent(args: TaskEndArgs) {
                // Error pages carry the tag "key_reader_error_throwable". They are skipped, so a
                // failed load never replaces the saved position.
                wrapper.pageContainer.currentPage?.takeIf { it.getTag("key_reader_error_throwable") == null }
                    ?.let { wrapper.indexProvider.setProgress(ProgressData(it.chapterId, it.index)) }
            }
        })
        // The catalog loads first: the cover, the page titles and the footer's progress read the
        // book and the chapter's place in it. Without a catalog the chapter opens all the same.
        loadCatalogThenOpen()
        // The audio player's container beside the reader follows this reader until it is released.
        AudioAutoPlayController.onReaderAttached(this)
    }

    /** Loads the catalog, then opens the reading position (also when the catalog's load fails). */
    private fun loadCatalogThenOpen() {
        // Both the success and the error callback open the chapter, so a failed catalog load still
        // shows a page.
        catalogLoad = readerClient.indexProvider.loadTask.subscribe({ openFirst() }, { openFirst() })
    }

    /** Opens the saved reading position, else the link's chapter. */
    private fun openFirst() {
        // This is the position the TaskEndArgs listener saves.
        val progress = readerClient.indexProvider.progress
        (readerClient.pageContainer as ReaderPageManager).setRedirect(progress.id, progress.pageIndex)
        // A chapter index of 0 or below counts as the first chapter. With the cover enabled,
        // openChapter then gets 1 as its second argument, and 0 otherwise.
        val first = readerClient.indexProvider.getChapterIndex(progress.id) <= 0
        openChapter(progress.id, if (first && settings.isCoverEnabled) 1 else 0, 0)
    }

    fun getPager(): FramePager = framePager

    /** The banner at the bottom of the page. */
    fun getReaderCustomView(): NovelReaderCustomView? = readerCustomView

    /** A loading indicator over the page while an ad loads. */
    fun showAdLoading(show: Boolean) {
        // The ProgressBar is created and added, centred, on the first call only. Later calls just
        // toggle its visibility.
        val loading = adLoading ?: ProgressBar(context).also {
            adLoading = it
            findViewById<FrameLayout>(R.id.frame_pager_container)
                .addView(it, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        loading.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Draws the pages in view again. */
    fun refreshPage() {
        val container = readerClient.pageContainer
        // Only the children of the previous, current and next page views are invalidated. A page
        // view that is not a ViewGroup is skipped.
        for (layout in arrayOf(container.prevView, container.currentView, container.nextView)) {
            (layout as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { group.getChildAt(it).invalidate() } }
        }
    }

    /** Shows [dialog] at the bottom of the page, in place of the one shown before. */
    fun showBottomDialog(dialog: View) {
        // Dismissing first keeps at most one bottom bar in the container.
        dismissBottomDialog()
        bottomDialog = dialog
        findViewById<FrameLayout>(R.id.frame_pager_container)
            .addView(dialog, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    /** Removes the bar [showBottomDialog] shows. */
    fun dismissBottomDialog() {
        // The view is removed from whatever parent it has now. Nothing happens when no bar is
        // shown.
        bottomDialog?.let { (it.parent as? ViewGroup)?.removeView(it) }
        bottomDialog = null
    }

    /**
     * Always false here.
     */
    fun isMenuShowing(): Boolean = false

    /**
     * Called when the menu opens; the menu hides the audio container itself, so nothing else here
     * changes.
     */
    fun onMenuShown() {
    }

    /**
     * The panel is the catalog drawer on the start side.
     */
    fun isPanelShowing(): Boolean = drawerLayout.isDrawerOpen(GravityCompat.START)

    /**
     * Rebinds the catalog rows, so changed pay marks show.
     */
    fun refreshView() {
        refreshCatalog()
    }

    override fun createMenuDialog(pagerTouchState: PagerTouchState): Dialog? = CustomReaderMenuDialog(activity, readerClient)

    override fun createCatalogView(drawerContent: LinearLayout): View {
        // Inflated with drawerContent as parent for its layout params, but not attached to it.
        val titleView = LayoutInflater.from(context).inflate(R.layout.novel_reader_catalog_title, drawerContent, false) as ViewGroup
        // These are inherited fields, now pointing at this title view's widgets.
        bookNameText = titleView.findViewById(R.id.book_name)
        chapterInfoText = titleView.findViewById(R.id.chapter_info)
        sortText = titleView.findViewById<TextView>(R.id.catalog_sort_text)
        sortIcon = titleView.findViewById<ImageView>(R.id.catalog_sort_icon)
        titleView.findViewById<View>(R.id.catalog_sort).setOnClickListener(sortClickListener)
        val drawer = CatalogDrawer(activity, titleView, catalogListView, readerClient)
        (catalogAdapter as? CatalogAdapter)?.setCatalogView(drawer)
        catalogDrawer = drawer
        return titleView
    }

    override fun createCatalogAdapter(readerClient: ReaderClient): IndexDataAdapter<*> =
        CatalogAdapter(readerClient.indexProvider, readerClient.config)

    /**
     * The fast-scroll thumb takes the reader's text colour.
     */
    override fun getCatalogFastScrollDrawable(): Drawable = ColorDrawable(readerClient.config.textColor)

    override fun onThemeChanged() {
        super.onThemeChanged()
        val theme = readerClient.config.theme
        // The global theme index is set before the drawer, the tips and the event listeners hear
        // of the change. Views such as StarView that read ThemeIndexHolder in refreshTheme
        // therefore get the new theme.
        ThemeIndexHolder.currentTheme = theme
        catalogDrawer?.updateThemeIndex(theme)
        tipsView?.updateThemeIndex(theme)
        readerClient.eventBus.dispatch(ThemeChangedEvent(theme))
    }

    override fun release() {
        super.release()
        AudioAutoPlayController.onReaderDetached(this)
        // Disposing stops a catalog load still pending from opening a chapter after release.
        catalogLoad?.dispose()
        retryReceiver?.unregister()
        tipsView?.release()
        shelfTipView?.release()
        catalogDrawer?.release()
        // The client is released after the parts that hold it.
        readerClient?.release()
    }
}
