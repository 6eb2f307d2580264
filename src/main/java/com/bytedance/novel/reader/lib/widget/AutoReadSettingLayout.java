/*
 * Builds the small auto-read pill that sits at the bottom center of the reader's page container
 * and fades in and out. The constructor inflates the layout, finds the label and applies the
 * current theme. showIn attaches and sizes the view, and hide fades it out and detaches it. Colors
 * come from the reader config's theme number through two lookup methods, and applyTheme can be
 * called again whenever the theme changes.
 */
package com.bytedance.novel.reader.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ReaderClient;
import unnamed.WindowUtils;
import com.quickapp.zuikan.R;

public class AutoReadSettingLayout extends FrameLayout {
    /**
     * Supplies the config whose theme number drives all coloring; it is read on every applyTheme
     * call, not cached.
     */
    private ReaderClient readerClient;
    private TextView autoReadText;

    public AutoReadSettingLayout(Context context, ReaderClient readerClient) {
        super(context);
        this.readerClient = readerClient;
        inflate(getContext(), R.layout.reader_lib_setting_auto_read, this);
        setBackgroundResource(R.drawable.bg_setting_auto_read);
        this.autoReadText = (TextView) findViewById(R.id.tv_setting_auto_read);
        // applyTheme runs last because it needs autoReadText and the background set above; without
        // setBackgroundResource first, getBackground would return null and the tint call would
        // throw.
        applyTheme();
    }

    public void applyTheme() {
        int theme = this.readerClient.getConfig().getTheme();
        int bgColor = getBackgroundColorForTheme(theme);
        int mainColor = getMainColorForTheme(theme);
        getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        this.autoReadText.setTextColor(mainColor);
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // icon; the layout must give the label one, since that slot is null otherwise and
        // setColorFilter would throw.
        this.autoReadText.getCompoundDrawables()[2].setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
    }

    public void showIn(ViewGroup parent) {
        // A fade-out still running from hide() is cancelled, or its end would remove the view
        // shown here. Detaching from any previous parent first lets showIn be called again, on
        // the same or another container, without addView throwing.
        animate().cancel();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this);
        // The params exist only after addView creates them for the parent, and the cast holds only
        // for a FrameLayout parent; these in-place edits are picked up by the layout pass that
        // addView already requested.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowUtils.dpToPx(getContext(), 158.0f);
        params.height = WindowUtils.dpToPx(getContext(), 40.0f);
        params.bottomMargin = WindowUtils.dpToPx(getContext(), 36.0f);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the fade is started on the first pre-draw after attaching
                // only, not again on every later redraw.
                AutoReadSettingLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);
                // Fade in once the layout has been measured
                AutoReadSettingLayout.this.animate().alpha(1.0f).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        AutoReadSettingLayout.this.setAlpha(0.0f);
                    }
                }).start();
                // Returning true lets that first frame draw instead of being skipped.
                return true;
            }
        });
    }

    public void hide() {
        // When the view is not attached there is nothing to fade, so hide does nothing and
        // registers no listener.
        if (getParent() != null) {
            animate().alpha(0.0f).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked again because the view may have been detached during the fade.
                    if (AutoReadSettingLayout.this.getParent() != null) {
                        ((ViewGroup) AutoReadSettingLayout.this.getParent()).removeView(AutoReadSettingLayout.this);
                    }
                }
            }).start();
        }
    }

    /**
     * Theme numbers 2 to 5 map to yellow, green, blue and black backgrounds; any other value,
     * including 0 and 1, falls back to white.
     */
    public int getBackgroundColorForTheme(int theme) {
        switch (theme) {
            case 2:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_background_yellow);
            case 3:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_background_green);
            case 4:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_background_blue);
            case 5:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_background_black);
            default:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_background_white);
        }
    }

    /**
     * Same theme mapping as getBackgroundColorForTheme, used for the label text and its icon.
     */
    public int getMainColorForTheme(int theme) {
        switch (theme) {
            case 2:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_main_yellow);
            case 3:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_main_green);
            case 4:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_main_blue);
            case 5:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_main_black);
            default:
                return ContextCompat.getColor(getContext(), R.color.reader_lib_auto_read_main_white);
        }
    }
}
