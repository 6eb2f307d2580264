/*
 * Builds the auto-read speed sheet that slides up from the bottom of the page container. It holds
 * a sectioned seek bar, slow, standard and fast labels, and an exit label. The constructor sets
 * the seek bar to the saved speed gear and registers this class as its section listener. Moving
 * the bar to a different gear sends a local broadcast rather than writing the config itself.
 * showIn and hide follow AutoReadSettingLayout but animate translationY instead of alpha, and
 * applyTheme derives every color from one main color at several alpha levels.
 */
package com.bytedance.novel.reader.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ReaderClient;
import unnamed.Logger;
import unnamed.WindowUtils;
import com.quickapp.zuikan.R;

public class AutoReadSpeedLayout extends FrameLayout implements SectionSeekBar.OnSectionChangeListener {
    private TextView exitText;
    private TextView fastText;
    private View contentView;
    private TextView slowText;
    private TextView standardText;
    private View dividerLine;
    private ReaderClient readerClient;
    private SectionSeekBar speedSeekBar;

    public AutoReadSpeedLayout(Context context, ReaderClient readerClient) {
        super(context);
        inflate(getContext(), R.layout.reader_lib_setting_auto_read_speed, this);
        this.readerClient = readerClient;
        this.contentView = findViewById(R.id.content_view);
        this.contentView.setBackgroundResource(R.drawable.bg_setting_auto_read_speed);
        this.speedSeekBar = (SectionSeekBar) findViewById(R.id.speed_seek_bar);
        this.slowText = (TextView) findViewById(R.id.tv_slow);
        this.standardText = (TextView) findViewById(R.id.tv_standard);
        this.fastText = (TextView) findViewById(R.id.tv_fast);
        this.exitText = (TextView) findViewById(R.id.tv_exit_auto_read);
        this.dividerLine = findViewById(R.id.divider_line);
        // Sections are set up before setSection so the saved gear lands on a bar that already has
        // its range, and the listener is attached only afterwards, so restoring the saved gear
        // here cannot reach onSectionChanged.
        this.speedSeekBar.initSections(1, 1, 7);
        this.speedSeekBar.setSection(this.readerClient.getConfig().getAutoPageSpeedGear());
        this.speedSeekBar.setSectionChangeListener(this);
        // This only registers a pre-draw callback; the real offset is computed once the seek bar
        // and labels have been measured.
        alignStandardText();
        this.exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClose is an empty hook here that subclasses can override; the page state
                // change is sent after it returns.
                AutoReadSpeedLayout.this.onClose();
                WindowUtils.sendPageStateChanged(AutoReadSpeedLayout.this.getContext(), 0);
            }
        });
        applyTheme();
    }

    public void applyTheme() {
        int theme = this.readerClient.getConfig().getTheme();
        int bgColor = getBackgroundColorForTheme(theme);
        int mainColor = getMainColorForTheme(theme);
        // Labels, divider and the seek bar's second color are all mainColor at alpha 0.4, 0.1 and
        // 0.16, so one theme color yields the whole palette.
        int secondaryColor = WindowUtils.applyAlpha(mainColor, 0.4f);
        int dividerColor = WindowUtils.applyAlpha(mainColor, 0.1f);
        int seekBarColor = WindowUtils.applyAlpha(mainColor, 0.16f);
        // The sheet's rounded background lives on contentView, not on this FrameLayout, so the
        // tint goes there.
        this.contentView.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        this.exitText.setTextColor(mainColor);
        this.slowText.setTextColor(secondaryColor);
        this.standardText.setTextColor(secondaryColor);
        this.fastText.setTextColor(secondaryColor);
        this.dividerLine.setBackgroundColor(dividerColor);
        this.speedSeekBar.setColors(mainColor, seekBarColor);
    }

    /**
     * Same mapping as AutoReadSettingLayout: 2 yellow, 3 green, 4 blue, 5 black, any other value
     * white.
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
     * Same theme mapping, used for the exit text and as the base of the derived label, divider and
     * seek bar colors.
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

    private void alignStandardText() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                AutoReadSpeedLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);
                // Centers the "standard" label above the second section of the seek bar
                int offset = (int) ((AutoReadSpeedLayout.this.speedSeekBar.getSectionWidth() * 2.0f) - (AutoReadSpeedLayout.this.standardText.getWidth() / 2) - (AutoReadSpeedLayout.this.slowText.getWidth() / 2));
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) AutoReadSpeedLayout.this.standardText.getLayoutParams();
                // The margin goes into ConstraintLayout params, so the label must sit directly in
                // a ConstraintLayout in the inflated layout; setLayoutParams requests the layout
                // pass that applies it.
                params.leftMargin = offset;
                AutoReadSpeedLayout.this.standardText.setLayoutParams(params);
                return true;
            }
        });
    }

    public void showIn(ViewGroup parent) {
        // A slide-down still running from hide() is cancelled, or its end would remove the sheet.
        animate().cancel();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this);
        // Full width, 139 dp tall and 16 dp above the bottom; these edits apply at the layout pass
        // addView already requested.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = WindowUtils.dpToPx(getContext(), 139.0f);
        params.bottomMargin = WindowUtils.dpToPx(getContext(), 16.0f);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                AutoReadSpeedLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);
                // Slide up from below
                ValueAnimator animator = ValueAnimator.ofInt(AutoReadSpeedLayout.this.getHeight(), 0).setDuration(250L);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int progress = ((Integer) animation.getAnimatedValue()).intValue();
                        AutoReadSpeedLayout.this.setTranslationY(progress);
                    }
                });
                animator.start();
                return true;
            }
        });
    }

    public void hide() {
        if (getParent() != null) {
            // translationY is left at the full height after this, which is where the next showIn
            // slide starts from.
            animate().translationY(getHeight()).setDuration(250L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (AutoReadSpeedLayout.this.getParent() != null) {
                        ((ViewGroup) AutoReadSpeedLayout.this.getParent()).removeView(AutoReadSpeedLayout.this);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onSectionChanged(int section) {
        // Re-selecting the gear already in the config sends nothing; this method does not write
        // the new gear to the config.
        if (this.readerClient.getConfig().getAutoPageSpeedGear() != section) {
            Logger.operationLog("自动阅读速度切换: %d", Integer.valueOf(section));
            Intent intent = new Intent("reader_lib_action_auto_page_speed_changed");
            intent.putExtra("key_auto_page_speed_gear", section);
            WindowUtils.sendLocalBroadcast(getContext(), intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still sees the event, but returning true consumes every touch on the
        // sheet, so taps on its empty areas do not fall through to the page beneath;
        // DefaultReaderLayout closes the sheet from onPageTap instead.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Empty hook run before the page state change when the exit label is tapped.
     */
    protected void onClose() {
    }
}
