/*
 * Keeps the platform bar's progress as a section count and converts it with min and step: section
 * = min + progress × step.
 */
package com.bytedance.novel.reader.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that stops only on sections: min, min + step, ... max. The listener hears the
 * section the user moved it to.
 */
public class SectionSeekBar extends SeekBar {

    public interface OnSectionChangeListener {
        void onSectionChanged(int section);
    }

    private int min;
    private int step = 1;
    private OnSectionChangeListener sectionChangeListener;

    public SectionSeekBar(Context context) {
        this(context, null);
    }

    public SectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are reported, so setSection never calls the listener.
                if (fromUser && sectionChangeListener != null) {
                    sectionChangeListener.onSectionChanged(SectionSeekBar.this.min + progress * SectionSeekBar.this.step);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * step must not be zero. min 12, step 2, max 20 gives the bar a max of 4, with progress 0 to 4
     * meaning 12 to 20. max 21 still gives 4, so 21 cannot be reached.
     */
    public void initSections(int min, int step, int max) {
        this.min = min;
        this.step = step;
        setMax((max - min) / step);
    }

    public void setSection(int section) {
        // Integer division rounds toward zero: setSection(15) with min 12 and step 2 gives
        // progress 1, which shows as 14.
        setProgress((section - min) / step);
    }

    /**
     * The distance in pixels between two neighbouring sections on the track.
     */
    public float getSectionWidth() {
        // The width is zero before layout. With width 500 and padding 20 on each side, the track
        // is 460; with max 4 each section is 115, and with max 0 the result is the whole track.
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        return getMax() > 0 ? track / (float) getMax() : track;
    }

    public void setColors(int mainColor, int trackColor) {
        setThumbTintList(ColorStateList.valueOf(mainColor));
        setProgressTintList(ColorStateList.valueOf(mainColor));
        setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
    }

    public void setSectionChangeListener(OnSectionChangeListener listener) {
        this.sectionChangeListener = listener;
    }
}
