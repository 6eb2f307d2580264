/*
 * Base for a laid-out line of a page that keeps its bounds, margins, an optional container view
 * and a small tag map, and holds back visibility callbacks until it has rendered. dispatchRender
 * runs render, marks the line rendered and then replays any visibility that arrived earlier.
 * Before that, dispatchVisibility only records the latest requested state and
 * dispatchPageScrollVertically does nothing. After rendering, dispatchVisibility calls onVisible
 * or onInVisible only when the state actually flips.
 */
package com.belnevio.reader.lib.model;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.PageLineUtils;
import unnamed.ReaderViewHost;

public abstract class AbsLine implements Serializable {

    protected RectF rectF = new RectF();

    private float marginLeft;
    private float marginRight;
    private float marginTop;
    private float marginBottom;

    private View containerView;

    private HashMap<String, Object> tags;

    private boolean isVisible;
    private boolean hasRendered;

    /**
     * 首次渲染的时候，有可能不是从onVisible过来的。
     * 所以这部分 visible 信息需要保存起来,并在首次 render 完毕后分发。
     */
    private Boolean pendingVisible = null;

    /**
     * The height comes from getMeasuredHeight, so it must be valid before this call; e.g. x=10,
     * y=100, width=300 with height 40 gives the rect (10,100)-(310,140). Margins are not included.
     */
    public void setRect(float x, float y, float width) {
        rectF.left = x;
        rectF.top = y;
        rectF.right = x + width;
        rectF.bottom = y + getMeasuredHeight();
    }

    public abstract float getMeasuredHeight();

    public RectF getRectF() {
        return rectF;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setVerticalMargin(float v) {
        setMarginTop(v);
        setMarginBottom(v);
    }

    public View getView() {
        return null;
    }

    public View getContainerView() {
        return containerView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    /**
     * Height plus both vertical margins, e.g. 40 + 8 + 8 = 56.
     */
    public float totalHeight() {
        return getMeasuredHeight() + marginTop + marginBottom;
    }

    /**
     * The map is created lazily with capacity 4; both accessors synchronize on the line, so the
     * lazy creation cannot race with put or get.
     */
    public synchronized void setTag(String key, Object value) {
        if (tags == null)
            tags = new HashMap<>(4);
        tags.put(key, value);
    }

    public synchronized Object getTag(String key) {
        if (tags == null) {
            return null;
        }
        return tags.get(key);
    }

    protected void onVisible() {
    }

    protected void onInVisible() {

    }

    public boolean isBlocked() {
        return false;
    }

    public void onAttachToPageData() {

    }

    public void onDetachToPageData() {

    }

    public boolean dispatchTouchEvent(View view, MotionEvent event, PointF pointF) {
        return false;
    }

    /**
     * 对于滚动模式，涉及到上下滚动的，传当前可视范围给 line
     * @param visibleVerticalRangeRectF 当前可视范围 RectF
     */
    public void onPageScrollVertically(RectF visibleVerticalRangeRectF) {

    }

    public final void dispatchVisibility(boolean isVisible) {
        if (hasRendered) {
            // Clearing the pending value stops a later replay from restoring a stale state.
            pendingVisible = null;
            // isVisible starts false, so a line first told false after rendering gets no
            // onInVisible call.
            if (this.isVisible != isVisible) {
                this.isVisible = isVisible;
                if (isVisible) {
                    onVisible();
                } else {
                    onInVisible();
                }
            }
        } else {
            // Before the first render only the last requested value is kept and no callback runs.
            pendingVisible = isVisible;
        }
    }

    public final void dispatchPageScrollVertically(RectF visibleVerticalRangeRectF) {
        if (hasRendered) {
            onPageScrollVertically(visibleVerticalRangeRectF);
        }
    }

    public final void dispatchRender(ReaderViewHost readerViewHost) {
        render(readerViewHost);
        // hasRendered is set after render returns, so visibility dispatched from inside render is
        // still deferred and then replayed.
        hasRendered = true;
        dispatchPendingVisibility();
    }

    protected abstract void render(ReaderViewHost readerViewHost);

    private void dispatchPendingVisibility() {
        if (pendingVisible != null) {
            dispatchVisibility(pendingVisible);
        }
    }

    public boolean hasRendered() {
        return hasRendered;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Tests overlap between this line's rect and the given area through PageLineUtils; margins
     * play no part.
     */
    public boolean isLineVisible(RectF rect) {
        return PageLineUtils.isOverlapping(rectF, rect);
    }
}
