/*
 * Stacks the container's previous, current and next page views in this frame and moves them
 * vertically with setTranslationY from one shared offset, so only the three translations change,
 * never the layout. Drags feed scrollByOffset, taps and swipes call turnToNextPage or
 * turnToPrevPage, and both paths check canTurn first; after the container rotates its views,
 * placeViews must run again so each view lands in its new slot. Touch events are forwarded to the
 * reader client's TouchHandler through one reused PagerTouchState.
 */
package com.belnevio.reader.lib.pager;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import unnamed.AbsPageContainer;
import unnamed.PagerTouchState;
import unnamed.ScrollCallback;
import unnamed.TouchHandler;

/**
 * Hosts the page container's three page views: the previous one just above the current one and
 * the next one just below it. A turn lets the container rotate its views (turnToNextPage for the
 * next page, turnToPrevPage for the previous one); a turn is refused when there is no page on that
 * side or when the current page blocks it (isOperationBlocked).
 */
public class FramePager extends FrameLayout {
    /**
     * isOperationBlocked operation types asked before a turn to the next and to the previous page.
     */
    public static final int OPERATION_NEXT = 2;
    public static final int OPERATION_PREVIOUS = 3;

    public AbsPageContainer pageContainer;
    /**
     * One state object is reused for every event; onTouchEvent sets its touch point before each
     * handler call.
     */
    private final PagerTouchState touchState = new PagerTouchState(this);
    /**
     * How far the current page is moved down from its place, in pixels; negative moves it up.
     */
    private int offset;
    private float downX;
    /**
     * Told when a turn is refused because there is no page before the first one (onScrollStart)
     * or after the last one (onScrollStop).
     */
    private ScrollCallback firstFinalListener;

    public FramePager(Context context) {
        this(context, null);
    }

    public FramePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstFinalListener(ScrollCallback listener) {
        firstFinalListener = listener;
    }

    public void setPageContainer(AbsPageContainer container) {
        pageContainer = container;
        // Views from an earlier container are dropped first; the three are then added previous,
        // current, next, so the next view is drawn on top where they overlap.
        removeAllViews();
        addView(container.getPrevView());
        addView(container.getCurrentView());
        addView(container.getNextView());
        // A new container starts with its current page in place.
        offset = 0;
        placeViews();
    }

    public AbsPageContainer getController() {
        return pageContainer;
    }

    /**
     * The reader config's page-turn mode; setting it, even to the same mode, lays the pages out again.
     */
    public int getPageTurnMode() {
        return pageContainer.getReaderClient().getConfig().getPageTurnMode();
    }

    public void setPageTurnMode(int mode) {
        pageContainer.getReaderClient().getConfig().setPageTurnMode(mode);
        placeViews();
    }

    /**
     * Moves the pages by dy pixels, negative towards the next page. Once a neighbour page has
     * moved fully into view it becomes the current page; where the turn is refused the current
     * page stops at its place.
     */
    public void scrollByOffset(int dy) {
        if (pageContainer == null) {
            return;
        }
        // With height 1000 and offset 0, dy -1200 gives -1200, which passes -height, so the offset
        // becomes -200 and the next page turns in; the new current view then sits 200 px up and
        // its next neighbour at 800.
        offset += dy;
        int height = getHeight();
        // A drag towards a side that cannot turn snaps the offset back to 0 instead of keeping it,
        // so the current page is pulled back to its place.
        if (offset < 0 && !canTurn(true)) {
            offset = 0;
        } else if (offset > 0 && !canTurn(false)) {
            offset = 0;
        } else if (height > 0 && offset <= -height) {
            offset += height;
            pageContainer.turnToNextPage();
        } else if (height > 0 && offset >= height) {
            offset -= height;
            pageContainer.turnToPrevPage();
        }
        placeViews();
    }

    /**
     * Turns to the next page. Returns false when the turn is refused.
     */
    public boolean turnToNextPage(boolean smooth) {
        // The edge listener hears only about a missing neighbour, not about a blocked operation.
        if (!canTurn(true)) {
            if (firstFinalListener != null && pageContainer != null && pageContainer.getNextPage() == null) {
                firstFinalListener.onScrollStop();
            }
            return false;
        }
        // Any drag offset is dropped so the turned page lands exactly in place.
        offset = 0;
        pageContainer.turnToNextPage();
        placeViews();
        // Marks the new current page and sends PageSelectedArgs, which a drag that turned the page
        // waits for.
        pageContainer.reset();
        return true;
    }

    /**
     * Turns to the previous page. Returns false when the turn is refused.
     */
    public boolean turnToPrevPage(boolean smooth) {
        if (!canTurn(false)) {
            if (firstFinalListener != null && pageContainer != null && pageContainer.getPrevPage() == null) {
                firstFinalListener.onScrollStart();
            }
            return false;
        }
        offset = 0;
        pageContainer.turnToPrevPage();
        placeViews();
        pageContainer.reset();
        return true;
    }

    private boolean canTurn(boolean next) {
        if (pageContainer == null) {
            return false;
        }
        // The block check comes first, so a blocked turn is refused even when a neighbour page
        // exists.
        if (pageContainer.isOperationBlocked(next ? OPERATION_NEXT : OPERATION_PREVIOUS)) {
            return false;
        }
        return (next ? pageContainer.getNextPage() : pageContainer.getPrevPage()) != null;
    }

    /**
     * The container may have rotated its views, so each one is placed again by its slot.
     */
    private void placeViews() {
        if (pageContainer == null) {
            return;
        }
        int height = getHeight();
        // With height 1000 and offset -200, the views go to -1200, -200 and 800.
        place(pageContainer.getPrevView(), offset - height);
        place(pageContainer.getCurrentView(), offset);
        place(pageContainer.getNextView(), offset + height);
    }

    private void place(View view, int top) {
        if (view != null) {
            view.setTranslationY(top);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Slot positions depend on the height, so a resize places all three views again.
        placeViews();
    }

    /**
     * Touches go to the reader's TouchHandler; a horizontal swipe longer than the touch slop turns
     * the page, right to left to the next one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a container and client nothing is forwarded and the frame's default touch
        // handling applies.
        if (pageContainer == null || pageContainer.getReaderClient() == null) {
            return super.onTouchEvent(event);
        }
        TouchHandler touchHandler = pageContainer.getReaderClient().getTouchHandler();
        touchState.setTouchPoint(new PointF(event.getX(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                touchHandler.onTouchDown(touchState);
                // Returning true on down keeps the move and up events of this gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                touchHandler.onTouchMove(touchState);
                return true;
            case MotionEvent.ACTION_UP:
                touchHandler.onTouchUp(touchState);
                float dx = event.getX() - downX;
                // Only horizontal travel from down to up counts; with a slop of 16 px, dx -40
                // turns to the next page and dx 10 turns nothing.
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (dx < 0) {
                        turnToNextPage(true);
                    } else {
                        turnToPrevPage(true);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchHandler.cancelTouch();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
