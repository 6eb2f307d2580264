/*
 * Base for a rectangular element placed inside a line. Its bounds live in a RectF, and its click,
 * touch, visibility and attach/detach hooks do nothing until a subclass overrides them. getView
 * returns null unless overridden.
 */
package com.belnevio.reader.lib.model;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ReaderViewHost;

public abstract class AbsBlock {

    protected RectF mRectF = new RectF();

    public abstract float getMeasuredHeight();

    public abstract void render(ReaderViewHost readerViewHost);

    public View getView() {
        return null;
    }

    /**
     * Replaces the rect object itself, so later setRectF(float...) calls write into the caller's
     * RectF.
     */
    public void setRectF(RectF rectF) {
        mRectF = rectF;
    }

    public void setRectF(float left, float top, float right, float bottom) {
        mRectF.set(left, top, right, bottom);
    }

    public RectF getRectF() {
        return mRectF;
    }

    public abstract void onLineRectSet(RectF lineRectF);

    public boolean onClick() {
        return false;
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    public void onAttachToPageData() {

    }

    public void onDetachToPageData() {

    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
