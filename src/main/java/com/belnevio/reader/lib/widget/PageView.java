/*
 * Renders one page by handing its PageData, a shared TextPaint and the canvas to the PageDecorator
 * on every draw, and keeps the decorator informed of the view's content rect and of its attach and
 * detach. Without a decorator nothing is measured or drawn.
 */
package com.belnevio.reader.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.widget.FrameLayout;

import com.belnevio.reader.lib.model.PageData;

import unnamed.PageDecorator;

/**
 * Draws one page through the page decorator. Each size change passes the area inside the padding
 * to the decorator, which works out the content, header and footer rects from it.
 */
public class PageView extends FrameLayout {
    private final TextPaint paint = new TextPaint();
    private final Rect pageRect = new Rect();
    private PageDecorator decorator;
    private PageData pageData;

    public PageView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default, so drawing must be turned on for the decorator to
        // paint.
        setWillNotDraw(false);
    }

    public void setDrawHelper(PageDecorator decorator) {
        this.decorator = decorator;
    }

    /**
     * A page view that takes another page lets go of the views the old page's lines attached; the
     * new page's lines attach theirs when drawn.
     */
    public void setPageData(PageData pageData) {
        // Setting the same page again keeps its attached child views and only redraws.
        if (this.pageData != pageData) {
            removeAllViews();
        }
        this.pageData = pageData;
        invalidate();
    }

    /**
     * Passes the area inside the padding to the decorator. Nothing happens before the view has a
     * size.
     */
    public void measureRect() {
        if (decorator == null || getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }
        // A 1080 by 1920 view with 30 px padding on every side gives the rect 30, 30, 1050, 1890.
        pageRect.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        decorator.onPageViewMeasured(this, pageRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureRect();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (decorator != null) {
            // The decorator hears attach and detach only when it was set before the window change.
            decorator.onPageViewAttach(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (decorator != null) {
            decorator.onPageViewDetach(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view without a page or decorator draws nothing of its own.
        if (decorator != null && pageData != null) {
            decorator.drawPage(pageData, this, canvas, paint);
        }
    }
}
