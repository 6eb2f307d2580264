/*
 * Every setContentView overload ends in the same path: the view is wrapped by the slide-back
 * helper before the presenter-driven base activity receives it.
 */
package com.bytedance.android.gaia.activity.slideback.mvp;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.android.gaia.activity.mvp.SSMvpActivity;

import unnamed.BasePresenter;
import unnamed.SlideBackHelper;

/**
 * Presenter-based activity with slide back; the helper runs in mvp mode for it.
 */
public abstract class SSMvpSlideBackActivity<P extends BasePresenter> extends SSMvpActivity<P> {
    private final SlideBackHelper slideBackHelper = new SlideBackHelper(this);

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent sends the layout's root view through the View overload below,
        // so it gets wrapped as well.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(slideBackHelper.wrapView(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(slideBackHelper.wrapView(view), params);
    }
}
