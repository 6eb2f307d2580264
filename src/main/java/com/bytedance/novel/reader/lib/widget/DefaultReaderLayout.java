/*
 * Reader screen base that adds a left catalog drawer and the two auto-read overlays on top of the
 * page container from AbsReaderLayout. initLayout builds the catalog first: the drawer stays
 * locked shut until openCatalog, item taps open chapters, a sort toggle reorders the list, and
 * index updates refill the adapter. The auto-read pill and speed sheet are created on first use,
 * reused, and shown in framePagerContainer; a page tap closes the speed sheet while it is
 * attached. isCatalogOpen, the drawer listener and onWindowFocusChanged together decide when
 * autoPager is paused and resumed. Subclasses supply the menu dialog, catalog view, adapter and
 * fast-scroll thumb.
 */
package com.bytedance.novel.reader.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.novel.reader.view.NovelReaderView;
import com.belnevio.reader.lib.model.IndexData;
import com.belnevio.reader.lib.pager.FramePager;
import com.belnevio.reader.lib.widget.AbsReaderLayout;

import java.util.List;

import unnamed.ReaderClient;
import unnamed.Listener;
import unnamed.PagerTouchState;
import unnamed.Logger;
import unnamed.WindowUtils;
import com.quickapp.zuikan.R;
import unnamed.IndexDataAdapter;

public abstract class DefaultReaderLayout extends AbsReaderLayout {
    protected DrawerLayout drawerLayout;
    protected LinearLayout drawerContent;
    public ListView catalogListView;
    protected FrameLayout framePagerContainer;
    /**
     * bookNameText, chapterInfoText, sortText and sortIcon are not assigned in this class;
     * updateBookInfo dereferences all four, so a subclass must set them before openCatalog or
     * onThemeChanged runs.
     */
    protected TextView bookNameText;
    protected TextView chapterInfoText;
    protected TextView sortText;
    protected ImageView sortIcon;
    protected IndexDataAdapter catalogAdapter;
    /**
     * Built in initCatalog; this class attaches it to no view, so a subclass must set it on its
     * sort control for sorting to take effect.
     */
    protected View.OnClickListener sortClickListener;
    protected AutoReadSettingLayout autoReadSettingLayout;
    protected AutoReadSpeedLayout autoReadSpeedLayout;
    /**
     * True from openCatalog until the drawer's closed callback; while set, regaining window focus
     * does not resume auto paging.
     */
    private boolean isCatalogOpen;

    public DefaultReaderLayout(Context context) {
        this(context, null);
    }

    public DefaultReaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultReaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These lookups run straight after the superclass constructor, so the views must already
        // be in the hierarchy by then.
        this.framePagerContainer = (FrameLayout) findViewById(R.id.frame_pager_container);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerContent = (LinearLayout) findViewById(R.id.drawer_content);
        this.catalogListView = (ListView) findViewById(R.id.catalog_list_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.reader_lib_default_convenient_reader;
    }

    @Override
    public FramePager findFramePager() {
        return (FramePager) findViewById(R.id.frame_pager);
    }

    public void updateBookInfo() {
        // Descending reuses the ascending arrow drawable, turned 180 degrees, rather than a
        // separate image.
        boolean isAscending = readerClient.getConfig().isCatalogAscending();
        this.sortText.setText(isAscending ? R.string.ascending : R.string.descending);
        this.sortIcon.setRotation(isAscending ? 0.0f : 180.0f);
        this.sortIcon.setImageResource(getAscendSortDrawableRes());
        int textColor = readerClient.getConfig().getTextColor();
        this.bookNameText.setTextColor(textColor);
        this.chapterInfoText.setTextColor(textColor);
        this.sortText.setTextColor(textColor);
        this.bookNameText.setText(readerClient.getBookInfoProvider().getBookData().getBookName());
        Boolean bookCompleted = readerClient.getBookInfoProvider().getBookData().isBookCompleted();
        // A null completion status means unknown, so the chapter line is blanked instead of being
        // shown as finished or ongoing.
        if (bookCompleted == null) {
            this.chapterInfoText.setText("");
        } else {
            this.chapterInfoText.setText(getResources().getString(bookCompleted.booleanValue() ? R.string.total_chapter_info_finished : R.string.total_chapter_info_ing, Integer.valueOf(readerClient.getIndexProvider().getChapterCount())));
        }
    }

    @Override
    public void onPageTap(PagerTouchState pagerTouchState) {
        // While the speed sheet is attached, a page tap only closes it and is not passed on to the
        // base tap handling.
        if (this.autoReadSpeedLayout == null || this.autoReadSpeedLayout.getParent() == null) {
            super.onPageTap(pagerTouchState);
        } else {
            hideAutoReadSpeed();
        }
    }

    /**
     * Theme 5 and every unmatched theme both use the white arrow; 2, 3 and 4 pick yellow, green
     * and blue.
     */
    protected int getAscendSortDrawableRes() {
        int drawableRes;
        int theme = readerClient.getConfig().getTheme();
        switch (theme) {
            case 2:
                drawableRes = R.drawable.ascend_order_yellow;
                break;
            case 3:
                drawableRes = R.drawable.ascend_order_green;
                break;
            case 4:
                drawableRes = R.drawable.ascend_order_blue;
                break;
            case 5:
                drawableRes = R.drawable.ascend_order_white;
                break;
            default:
                drawableRes = R.drawable.ascend_order_white;
                break;
        }
        return drawableRes;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        updateBookInfo();
        // Overlays never created are skipped; each one applies the current theme in its own
        // constructor when first shown.
        if (this.autoReadSpeedLayout != null) {
            this.autoReadSpeedLayout.applyTheme();
        }
        if (this.autoReadSettingLayout != null) {
            this.autoReadSettingLayout.applyTheme();
        }
        int bgColor = readerClient.getConfig().getBackgroundColor();
        this.drawerContent.setBackgroundColor(bgColor);
        Drawable thumb = getCatalogFastScrollDrawable();
        WindowUtils.setScrollbarThumb(this.catalogListView, thumb);
    }

    @Override
    public void showAutoReadSetting() {
        // Created once on first use and reused afterwards; tapping the pill opens the speed sheet.
        if (this.autoReadSettingLayout == null) {
            this.autoReadSettingLayout = createAutoReadSettingLayout();
            this.autoReadSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DefaultReaderLayout.this.showAutoReadSpeed();
                }
            });
        }
        this.autoReadSettingLayout.showIn(this.framePagerContainer);
    }

    @Override
    public void hideAutoReadSetting() {
        // Nothing to hide before the first show, so a null overlay is simply ignored.
        if (this.autoReadSettingLayout == null) {
            return;
        }
        this.autoReadSettingLayout.hide();
    }

    @Override
    public void showAutoReadSpeed() {
        if (this.autoReadSpeedLayout == null) {
            this.autoReadSpeedLayout = createAutoReadSpeedLayout();
        }
        this.autoReadSpeedLayout.showIn(this.framePagerContainer);
    }

    @Override
    public void hideAutoReadSpeed() {
        if (this.autoReadSpeedLayout == null) {
            return;
        }
        this.autoReadSpeedLayout.hide();
    }

    /**
     * Factory hooks so subclasses can return their own overlay subclasses, for example one
     * overriding AutoReadSpeedLayout.onClose.
     */
    protected AutoReadSettingLayout createAutoReadSettingLayout() {
        return new AutoReadSettingLayout(getContext(), this.readerClient);
    }

    protected AutoReadSpeedLayout createAutoReadSpeedLayout() {
        return new AutoReadSpeedLayout(getContext(), this.readerClient);
    }

    protected void initCatalog(final ReaderClient readerClient) {
        // Locked closed, so swiping cannot open the catalog and only openCatalog can. It is
        // unlocked while open so it can be swiped shut, then locked again on close.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                DefaultReaderLayout.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DefaultReaderLayout.this.isCatalogOpen = false;
                DefaultReaderLayout.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // Resumes only a paused pager; together with onWindowFocusChanged skipping resume
                // while isCatalogOpen is set, paging restarts when the catalog closes rather than
                // when focus returns.
                if (DefaultReaderLayout.this.autoPager.isPaused()) {
                    Logger.info("关闭目录，恢复自动翻页");
                    DefaultReaderLayout.this.autoPager.start();
                }
            }
        });
        this.catalogAdapter = createCatalogAdapter(readerClient);
        this.catalogAdapter.setItems(readerClient.getIndexProvider().getCatalog(), readerClient.getConfig().isCatalogAscending());
        this.catalogListView.setAdapter(this.catalogAdapter);
        this.catalogListView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getChildCount counts only the rows currently laid out, roughly one screenful.
                int visibleItemCount = DefaultReaderLayout.this.catalogListView.getChildCount();
                if (visibleItemCount > 0) {
                    // Keeps the fast scroll thumb visible only for catalogs shorter than four screens
                    boolean showFastScroll = DefaultReaderLayout.this.catalogListView.getCount() / visibleItemCount >= 4;
                    // Example: 120 chapters with 12 visible rows gives 120 / 12 = 10, so the thumb
                    // is not forced visible; 30 chapters gives 2, so it is. The listener then
                    // removes itself, making this a one-time decision.
                    DefaultReaderLayout.this.catalogListView.setFastScrollAlwaysVisible(!showFastScroll);
                    DefaultReaderLayout.this.catalogListView.getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            }
        });
        this.catalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The drawer starts closing first; its closed callback later clears isCatalogOpen
                // and resumes a paused pager.
                DefaultReaderLayout.this.drawerLayout.closeDrawer(GravityCompat.START);
                IndexData item = DefaultReaderLayout.this.catalogAdapter.getItemAt(position);
                Logger.i("catalog item clicked - item = %s  ", new Object[]{item.getName()});
                int mode = 0;
                // mode becomes 1 only when cover pages are enabled and the tapped chapter is index
                // 0; in every other case it stays 0.
                if (NovelReaderView.settings.isCoverEnabled()) {
                    mode = DefaultReaderLayout.this.readerClient.getIndexProvider().getChapterIndex(item.getId()) != 0 ? 0 : 1;
                }
                DefaultReaderLayout.this.openChapter(item.getId(), mode, 2);
                DefaultReaderLayout.this.onItemSelected(view, position);
            }
        });
        this.sortClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored order, re-sorts the current catalog, jumps to the top row, and
                // refreshes the sort label and arrow through updateBookInfo.
                boolean isAscending = !readerClient.getConfig().isCatalogAscending();
                readerClient.getConfig().setCatalogAscending(isAscending);
                DefaultReaderLayout.this.catalogAdapter.setItems(readerClient.getIndexProvider().getCatalog(), isAscending);
                DefaultReaderLayout.this.catalogListView.setSelection(0);
                DefaultReaderLayout.this.updateBookInfo();
            }
        };
        View catalogView = createCatalogView(this.drawerContent);
        // createCatalogView may return a view already in the hierarchy; only a detached one is
        // inserted, at index 0 ahead of the drawer's other children.
        if (catalogView.getParent() == null) {
            this.drawerContent.addView(catalogView, 0);
        }
        readerClient.getIndexProvider().addListener(new Listener<List<IndexData>>() {
            @Override
            public void onEvent(List<IndexData> list) {
                // Refilled in the current sort order whenever the index provider publishes a new
                // catalog; the adapter instance is reused, not replaced.
                DefaultReaderLayout.this.catalogAdapter.setItems(list, readerClient.getConfig().isCatalogAscending());
            }
        });
    }

    @Override
    public void initLayout() {
        // The catalog is built before the base initialization runs, so the drawer, adapter and
        // listeners already exist during it.
        initCatalog(this.readerClient);
        super.initLayout();
    }

    @Override
    public void applyStatusBarPadding(int statusBarHeight) {
        // Adds to the existing top padding instead of replacing it, so calls stack: 10 px padding
        // and a 24 px status bar give 34, and a second call would give 58.
        this.drawerContent.setPadding(this.drawerContent.getPaddingLeft(), this.drawerContent.getPaddingTop() + statusBarHeight, this.drawerContent.getPaddingRight(), this.drawerContent.getPaddingBottom());
    }

    @Override
    public void updateEyeProtection() {
        View targetView = findViewById(R.id.reader_eye_protection_view);
        // The overlay view comes from the layout and is shown or hidden from the config on each
        // call, with no animation.
        if (!this.readerClient.getConfig().isEyeProtectionOn()) {
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshCatalog() {
        if (this.catalogAdapter == null) {
            return;
        }
        // Setting the same adapter again rebinds the list from scratch before scrolling; before
        // initCatalog there is no adapter and this does nothing.
        this.catalogListView.setAdapter(this.catalogAdapter);
        scrollToCurrentChapter(this.catalogListView, this.catalogAdapter);
    }

    public void openCatalog() {
        // Set before the drawer opens so a focus change during opening does not resume auto
        // paging.
        this.isCatalogOpen = true;
        // The book was loaded after the layout's first theme pass, so its name and chapter count
        // are bound here.
        updateBookInfo();
        this.drawerLayout.openDrawer(GravityCompat.START);
    }

    private void scrollToCurrentChapter(ListView listView, IndexDataAdapter adapter) {
        // The current progress chapter is looked up by id; a negative miss or an out-of-range
        // index leaves the scroll position alone.
        int chapterIndex = adapter.indexOfId(this.readerClient.getIndexProvider().getProgress().getId());
        if (chapterIndex >= 0 && chapterIndex < adapter.getCount()) {
            int scrollListViewHeight = listView.getHeight();
            int itemHeight = WindowUtils.dpToPx(getActivity(), 50.0f);
            // The offset centers the row: with a 1000 px list and a row height that comes to 150
            // px, the row's top goes 500 - 75 = 425 px below the list top.
            listView.setSelectionFromTop(chapterIndex, (scrollListViewHeight / 2) - (itemHeight / 2));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On gaining focus, paging resumes only when the catalog is closed and the pager is
        // paused; on losing focus a running pager is paused, so another window or dialog stops
        // page turning until focus comes back.
        if (hasFocus) {
            if (this.isCatalogOpen) {
                Logger.info("目录打开，不恢复自动翻页");
                return;
            } else if (this.autoPager.isPaused()) {
                Logger.info("页面获得焦点，恢复自动翻页");
                this.autoPager.start();
                return;
            } else {
                return;
            }
        }
        if (this.autoPager.isRunning()) {
            Logger.info("页面失去焦点，暂停自动翻页");
            this.autoPager.pause();
        }
    }

    /**
     * Abstract hooks: the menu dialog for a page tap, the catalog view placed in the drawer, the
     * adapter, and the fast-scroll thumb applied on theme changes.
     */
    @Override
    public abstract Dialog createMenuDialog(PagerTouchState pagerTouchState);

    protected abstract View createCatalogView(LinearLayout drawerContent);

    protected abstract IndexDataAdapter createCatalogAdapter(ReaderClient readerClient);

    /**
     * Empty hook called after a catalog tap has closed the drawer and asked openChapter to open
     * the chapter.
     */
    protected void onItemSelected(View view, int position) {
    }

    protected abstract Drawable getCatalogFastScrollDrawable();
}
