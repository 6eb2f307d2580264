/*
 * Activity base that lets the SlideBackHelper wrap whatever content view the superclass produces,
 * so the slide-back frame sits outside it; the helper is created with the activity and reached
 * through getSlideBackHelper.
 */
package com.bytedance.android.gaia.activity.slideback;

import android.view.View;

import com.bytedance.android.gaia.activity.AbsActivity;

import unnamed.SlideBackHelper;

/**
 * Activity whose content, once set, can be dragged away from the left edge to go back.
 */
public abstract class AbsSlideBackActivity extends AbsActivity {
    private final SlideBackHelper slideBackHelper = new SlideBackHelper(this);

    public SlideBackHelper getSlideBackHelper() {
        return slideBackHelper;
    }

    /**
     * Takes effect for content set afterwards.
     */
    public void setSlideBackEnabled(boolean enabled) {
        slideBackHelper.setSlideEnabled(enabled);
    }

    @Override
    protected View wrapContentView(View view) {
        // The superclass wraps the view first, and the helper wraps that result.
        return slideBackHelper.wrapView(super.wrapContentView(view));
    }
}
