/*
 * Lets the topmost visible content child be dragged right from the left edge with a
 * ViewDragHelper, while child 0, a SlidePreviewView, shows the previous page or a drawable
 * underneath. The drag callback turns each position into slideOffset and fans it out to the
 * registered SlideCallbacks, decides on release whether to settle fully out or back to 0, and
 * resets the preview once the content rests at 0. computeScroll drives the settling animation and
 * onLayout keeps a dragged child from snapping back.
 */
package com.bytedance.android.gaia.activity.slideback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.SlideCallback;
import unnamed.SlidePreviewView;

/**
 * Frame that lets its content be dragged to the right from the left edge. The preview view, child
 * 0, draws the previous page behind the content; callbacks hear the drag state (0 idle, 1 dragging,
 * 2 settling), the offset (0 in place, 1 fully out) and the release.
 */
public class SlideFrameLayout extends FrameLayout {
    public float slideOffset;
    public boolean slideable = true;
    public boolean previewMode;
    public float minScale = 1.0F;
    public float previewOffset;
    public Drawable previewDrawable;

    private final SlidePreviewView previewView;
    private final ViewDragHelper dragHelper;
    private final List<SlideCallback> callbacks = new ArrayList<>();
    private View draggedView;
    /**
     * Last left position the drag helper gave the content, reapplied after layout passes.
     */
    private int contentLeft;

    public SlideFrameLayout(Context context) {
        super(context);
        previewView = new SlidePreviewView(context, this);
        // Added first, so it lies under every child added later, which is what lets getContentView
        // find the content on top.
        addView(previewView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only drags starting at the left edge are tracked, which pairs with tryCaptureView
        // refusing every direct capture.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void addSlideCallback(SlideCallback callback) {
        // Null and a callback already in the list are ignored, so each callback hears every event
        // once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * The scale of the previous page when the slide starts; it grows to 1 as the page slides out.
     */
    public void setActivityTransitionScaleProportion(float proportion) {
        this.minScale = proportion;
    }

    public void setCustomPreviewDrawable(Drawable drawable) {
        this.previewDrawable = drawable;
    }

    public void invalidatePreview() {
        previewView.invalidate();
    }

    /**
     * Shows the given view of the previous page behind the content, moved by translationX, over
     * that page's window background.
     */
    public void showPreviewView(View preview, float translationX, Drawable windowBackground) {
        previewView.setTargetView(preview);
        previewView.setTranslationX(translationX);
        // A drawable with a constant state is replaced by a fresh one from it, so bounds set on
        // this view do not move the other page's background; one without keeps the same object.
        if (windowBackground != null && windowBackground.getConstantState() != null) {
            windowBackground = windowBackground.getConstantState().newDrawable();
        }
        previewView.setBackground(windowBackground);
        previewView.invalidate();
    }

    public void showPreviewDrawable(float translationX, Drawable drawable) {
        this.previewDrawable = drawable;
        previewView.setTargetView(null);
        previewView.setTranslationX(translationX);
        previewView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return super.onInterceptTouchEvent(ev);
        }
        // Exceptions from the drag helper are swallowed; the frame then does not intercept, and in
        // onTouchEvent the event is reported as unhandled.
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Settling moves the view one step per frame and asks for the next frame until it reaches
        // its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass puts children back at 0; keep the dragged content where the finger left it.
        if (draggedView != null && draggedView.getParent() == this && contentLeft != 0) {
            // With contentLeft 400 and the child laid out back at 0, it is shifted right by 400.
            draggedView.offsetLeftAndRight(contentLeft - draggedView.getLeft());
        }
    }

    private View getContentView() {
        // The content is the topmost child that is not the preview.
        for (int at = getChildCount() - 1; at >= 0; at--) {
            View child = getChildAt(at);
            if (child != previewView && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a drag that starts at the left edge captures the content (onEdgeDragStarted).
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View content = getContentView();
            if (slideable && content != null) {
                draggedView = content;
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper capture horizontal drags; the full width is the
            // travel.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content moves only between 0 and the width; a drag left of the edge stops at 0.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Top stays fixed, so the drag is purely horizontal.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // On a 1080 px wide frame, left 540 gives 0.5.
            slideOffset = getWidth() > 0 ? (float) left / getWidth() : 0.0F;
            for (int at = 0; at < callbacks.size(); at++) {
                callbacks.get(at).onSlideOffset(previewView, slideOffset);
            }
            previewView.invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling to the right, or a release past half the width, slides the page out.
            boolean finish = xvel > dragHelper.getMinVelocity() || (xvel >= 0 && slideOffset > 0.5F);
            dragHelper.settleCapturedViewAt(finish ? getWidth() : 0, releasedChild.getTop());
            for (int at = 0; at < callbacks.size(); at++) {
                // Callbacks get true when the page settles back in place and false when it slides
                // out.
                callbacks.get(at).onSlideRelease(previewView, !finish);
            }
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (int at = 0; at < callbacks.size(); at++) {
                callbacks.get(at).onSlideStateChanged(state);
            }
            // Once idle at 0 the preview gives back its texture views and drops its target, so it
            // holds no view of the previous page.
            if (state == ViewDragHelper.STATE_IDLE && slideOffset <= 0.0F) {
                previewView.restoreTextureViews();
                previewView.setTargetView(null);
            }
        }
    }
}
