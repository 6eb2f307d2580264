/*
 * Wires a ReaderClient into the screen: setReaderClient finds the FramePager, gives it the
 * client's page container, builds the auto-scroller and the marking helper, and registers two
 * local-broadcast receivers whose messages change theme, text size, page-turn mode and auto-read.
 * Touches reach the marking helper in dispatchTouchEvent first, then a gesture detector on the
 * pager that sorts single taps into page turns or the menu. release undoes the receivers and the
 * auto-scroller, so it belongs where the screen goes away.
 */
package com.belnevio.reader.lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belnevio.reader.lib.model.ClearArgs;
import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.pager.FramePager;
import com.belnevio.reader.lib.util.AbstractReceiver;

import java.util.ArrayList;

import unnamed.AbsPageContainer;
import unnamed.AutoScroller;
import unnamed.MarkingHelper;
import unnamed.PagerTouchState;
import unnamed.ReaderClient;
import unnamed.ReaderEvents;

/**
 * Base of the reader screen's layout: it inflates getLayoutId(), shows the client's pages in the
 * FramePager, turns pages on taps at the left and right thirds, hands a tap in the middle to
 * onPageTap (the menu), re-themes on the theme broadcast and repaginates on the text-size one.
 * Long-press text selection sees every touch first; while a selection is shown, a tap only clears
 * it.
 */
public abstract class AbsReaderLayout extends FrameLayout {
    protected ReaderClient readerClient;
    protected AutoScroller autoPager;
    public FramePager framePager;
    protected MarkingHelper markingHelper;
    private final GestureDetector tapDetector;
    private AbstractReceiver themeReceiver;
    private AbstractReceiver settingReceiver;
    /**
     * The page-turn mode auto-read (mode 5) started from, and returns to on exit.
     */
    private int modeBeforeAutoRead = 3;

    public AbsReaderLayout(Context context) {
        this(context, null);
    }

    public AbsReaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsReaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getLayoutId is called from this constructor, before a subclass's own field initialisers
        // run, so it must return a constant rather than read subclass state.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return false;
            }
        });
    }

    public abstract int getLayoutId();

    public abstract FramePager findFramePager();

    public abstract Dialog createMenuDialog(PagerTouchState pagerTouchState);

    /**
     * Shows the client's pages here; call once, after the client is built.
     */
    public void setReaderClient(ReaderClient client) {
        this.readerClient = client;
        // The pager is looked up first because the auto-scroller and the marking helper below are
        // both built around it.
        this.framePager = findFramePager();
        this.framePager.setPageContainer(client.getPageContainer());
        this.autoPager = new AutoScroller(this.framePager);
        this.autoPager.updateConfig(client.getPageContainer());
        // Taps turn pages or open the menu only where no view over or on the pages took the touch.
        this.framePager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                tapDetector.onTouchEvent(ev);
                // Returning false lets the pager's own onTouchEvent see the same events, so its
                // swipe page turns and this tap detection run side by side.
                return false;
            }
        });
        this.markingHelper = new MarkingHelper(getContext(), this.framePager);
        this.markingHelper.bindController(client.getPageContainer());
        client.getPageDecorator().setPageDrawer(this.markingHelper);
        themeReceiver = new AbstractReceiver(getContext()) {
            @Override
            public void onReceive(Context context, Intent intent, String action) {
                if ("reader_lib_action_text_size_changed".equals(action)) {
                    // The menu changed the text size: the open chapter is laid out again and stays open.
                    readerClient.getPageContainer().startRepaging(new ClearArgs(), ReaderEvents.ChangeType.TYPE_TEXT_SIZE_CHANGE);
                } else {
                    onThemeChanged();
                }
            }
        };
        // Both receivers stay registered until release unregisters them.
        themeReceiver.register("reader_lib_theme_changed", "reader_lib_action_text_size_changed");
        settingReceiver = new AbstractReceiver(getContext()) {
            @Override
            public void onReceive(Context context, Intent intent, String action) {
                onSettingChanged(intent, action);
            }
        };
        settingReceiver.register("reader_lib_action_page_turn_mode_changed",
                "reader_lib_action_auto_page_speed_changed", "reader_lib_action_auto_page_state_changed");
        initLayout();
    }

    /**
     * Page-turn mode 5 is auto-read, which scrolls the pages and shows its pill; a speed gear is
     * saved and scrolled at; state 0 exits auto-read back to the page-turn mode before it.
     */
    protected void onSettingChanged(Intent intent, String action) {
        switch (action) {
            case "reader_lib_action_page_turn_mode_changed":
                // A missing turn-mode extra reads as 0, so only an explicit 5 starts auto-read;
                // other modes leave the auto-scroller as it is.
                if (intent.getIntExtra("key_turn_mode", 0) == 5) {
                    // Without an old-mode extra the previously saved mode is kept, 3 at first.
                    modeBeforeAutoRead = intent.getIntExtra("key_old_turn_mode", modeBeforeAutoRead);
                    autoPager.start();
                    showAutoReadSetting();
                }
                break;
            case "reader_lib_action_auto_page_speed_changed":
                // A missing gear extra falls back to 3; the gear is saved in the config and
                // applied to the running scroller at once.
                int gear = intent.getIntExtra("key_auto_page_speed_gear", 3);
                readerClient.getConfig().setAutoPageSpeedGear(gear);
                autoPager.setSpeedGear(gear);
                break;
            case "reader_lib_action_auto_page_state_changed":
                // A missing state extra also reads as 0 and exits auto-read.
                if (intent.getIntExtra("key_auto_page_state", 0) == 0) {
                    autoPager.stop();
                    hideAutoReadSpeed();
                    hideAutoReadSetting();
                    // The page scrolled part of the way goes back to its place.
                    framePager.scrollByOffset(-(int) framePager.pageContainer.getCurrentView().getTranslationY());
                    // The old mode is restored after the offset is cleared, and setPageTurnMode
                    // places the views again.
                    framePager.setPageTurnMode(modeBeforeAutoRead);
                }
                break;
        }
    }

    public ReaderClient getReaderClient() {
        return readerClient;
    }

    public MarkingHelper getMarkingHelper() {
        return markingHelper;
    }

    public void initLayout() {
        updateEyeProtection();
        onThemeChanged();
    }

    /**
     * Opens a chapter at its first page (mode 0) or, where the cover comes first (mode 1), at the
     * cover; source is kept on the page as "reader_lib_source".
     */
    public void openChapter(String chapterId, int mode, int source) {
        // Before setReaderClient there is no client and the call does nothing.
        if (readerClient == null) {
            return;
        }
        readerClient.getIndexProvider().setCurrentIndex(readerClient.getIndexProvider().getChapterIndex(chapterId));
        // The bound page holds only the chapter id and an empty line list; the source travels with
        // it as a tag.
        PageData page = new PageData(chapterId, 0, "", new ArrayList<>());
        page.setTag("reader_lib_source", source);
        readerClient.getPageContainer().bindPage(page, ReaderEvents.ChangeType.TYPE_CHAPTER_CHANGE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The selection sees every touch before the taps and the pager, and keeps those it uses.
        if (markingHelper != null) {
            // The helper's touch state is updated with every event, including those it then keeps.
            markingHelper.updateTouchState(ev);
            if (markingHelper.handleTouch(ev)) {
                // A kept event stops here, so neither the pager, its touch listener nor the tap
                // detector sees it.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onTap(float x, float y) {
        if (framePager == null) {
            return;
        }
        // While a selection exists the tap clears it and does nothing else, so no page turns and
        // no menu opens.
        if (markingHelper != null && !markingHelper.isIdle()) {
            markingHelper.resetSelection();
            return;
        }
        int width = getWidth();
        // The width is split in thirds: on a 900 px wide layout x below 300 goes back, above 600
        // goes forward, and 300 to 600 opens the menu.
        if (x < width / 3f) {
            framePager.turnToPrevPage(true);
        } else if (x > width * 2 / 3f) {
            framePager.turnToNextPage(true);
        } else {
            PagerTouchState state = new PagerTouchState(framePager);
            state.setTouchPoint(new PointF(x, y));
            onPageTap(state);
        }
    }

    public void onPageTap(PagerTouchState pagerTouchState) {
        Dialog dialog = createMenuDialog(pagerTouchState);
        // createMenuDialog may return null, in which case no menu shows.
        if (dialog != null) {
            dialog.show();
        }
    }

    public void onThemeChanged() {
        // Nothing happens until a client is set; initLayout, run from setReaderClient, is the
        // first call that applies the colour.
        if (readerClient != null) {
            int background = readerClient.getConfig().getBackgroundColor();
            setBackgroundColor(background);
            // The page views take the new background too.
            AbsPageContainer container = readerClient.getPageContainer();
            for (View page : new View[]{container.getPrevView(), container.getCurrentView(), container.getNextView()}) {
                page.setBackgroundColor(background);
            }
        }
    }

    /**
     * This hook and the auto-read, padding and eye-protection hooks below do nothing here;
     * subclasses override them to show their own views.
     */
    public void showAutoReadSetting() {
    }

    public void hideAutoReadSetting() {
    }

    public void showAutoReadSpeed() {
    }

    public void hideAutoReadSpeed() {
    }

    public void applyStatusBarPadding(int statusBarHeight) {
    }

    public void updateEyeProtection() {
    }

    public Activity getActivity() {
        Context context = getContext();
        // Walks down the ContextWrapper chain to the first Activity; a context that is not wrapped
        // or holds no Activity gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void release() {
        // Each step is skipped when setReaderClient never created its object, so release can run
        // before a client is set.
        if (themeReceiver != null) {
            themeReceiver.unregister();
        }
        if (settingReceiver != null) {
            settingReceiver.unregister();
        }
        if (autoPager != null) {
            autoPager.stop();
        }
    }
}
