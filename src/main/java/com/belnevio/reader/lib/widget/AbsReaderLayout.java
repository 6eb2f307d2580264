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
import android.widget.FrameLayout;

import com.belnevio.reader.lib.model.ClearArgs;
import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.pager.FramePager;
import com.belnevio.reader.lib.util.AbstractReceiver;

import java.util.ArrayList;

import unnamed.AutoScroller;
import unnamed.PagerTouchState;
import unnamed.ReaderClient;
import unnamed.ReaderEvents;

/**
 * Base of the reader screen's layout: it inflates getLayoutId(), shows the client's pages in the
 * FramePager, turns pages on taps at the left and right thirds, hands a tap in the middle to
 * onPageTap (the menu), re-themes on the theme broadcast and repaginates on the text-size one.
 */
public abstract class AbsReaderLayout extends FrameLayout {
    protected ReaderClient readerClient;
    protected AutoScroller autoPager;
    public FramePager framePager;
    private final GestureDetector tapDetector;
    private AbstractReceiver themeReceiver;

    public AbsReaderLayout(Context context) {
        this(context, null);
    }

    public AbsReaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsReaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        this.framePager = findFramePager();
        this.framePager.setPageContainer(client.getPageContainer());
        this.autoPager = new AutoScroller(this.framePager);
        this.autoPager.updateConfig(client.getPageContainer());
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
        themeReceiver.register("reader_lib_theme_changed", "reader_lib_action_text_size_changed");
        initLayout();
    }

    public ReaderClient getReaderClient() {
        return readerClient;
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
        if (readerClient == null) {
            return;
        }
        readerClient.getIndexProvider().setCurrentIndex(readerClient.getIndexProvider().getChapterIndex(chapterId));
        PageData page = new PageData(chapterId, 0, "", new ArrayList<>());
        page.setTag("reader_lib_source", source);
        readerClient.getPageContainer().bindPage(page, ReaderEvents.ChangeType.TYPE_CHAPTER_CHANGE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void onTap(float x, float y) {
        if (framePager == null) {
            return;
        }
        int width = getWidth();
        if (x < width / 3f) {
            framePager.a(true);
        } else if (x > width * 2 / 3f) {
            framePager.b(true);
        } else {
            PagerTouchState state = new PagerTouchState(framePager);
            state.setTouchPoint(new PointF(x, y));
            onPageTap(state);
        }
    }

    public void onPageTap(PagerTouchState pagerTouchState) {
        Dialog dialog = createMenuDialog(pagerTouchState);
        if (dialog != null) {
            dialog.show();
        }
    }

    public void onThemeChanged() {
        if (readerClient != null) {
            setBackgroundColor(readerClient.getConfig().getPaddingTop());
        }
    }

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
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void release() {
        if (themeReceiver != null) {
            themeReceiver.unregister();
        }
        if (autoPager != null) {
            autoPager.stop();
        }
    }
}
