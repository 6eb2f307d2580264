/*
 * Draws the page behind a sliding screen: a live target view or the layout's preview drawable,
 * scaled between the layout's minScale and full size. A shadow darkens it and fades as the slide
 * progresses. Each draw reads the slide state straight from the SlideFrameLayout given at
 * construction. The target is held only weakly, so the previewed page can still be collected. On
 * API 21 to 23, when SlideSettings enables it, TextureViews without a surface are hidden before
 * drawing and must be restored through restoreTextureViews.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.android.gaia.activity.slideback.SlideFrameLayout;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Slide Preview view.
 */
public class SlidePreviewView extends View {
    private WeakReference<View> targetView = new WeakReference<>(null);
    private Paint shadowPaint = new Paint();
    private Paint strokePaint = new Paint();
    private SlideFrameLayout slideLayout;
    public boolean shadowEnabled = true;
    /**
     * Remembers each hidden TextureView's prior visibility, keyed weakly so views that are gone
     * drop out of the map.
     */
    private WeakHashMap<View, Integer> hiddenViews = new WeakHashMap<>();

    public SlidePreviewView(final Context context, final SlideFrameLayout layout) {
        super(context);
        this.slideLayout = layout;
    }

    /**
     * Set preview target view
     */
    public void setTargetView(View view) {
        // Setting the same view again keeps the existing reference.
        if (this.targetView.get() == view) {
            return;
        }
        this.targetView.clear();
        this.targetView = new WeakReference<>(view);
    }

    public View getTargetView() {
        return this.targetView.get();
    }

    @Override
    public void draw(final Canvas canvas) {

        // Draws only when the layout is in preview mode, or is slideable with an offset above 0.
        // Otherwise the target reference is dropped and nothing is drawn.
        if (!(!(slideLayout.slideOffset <= 0.0F) && slideLayout.slideable || slideLayout.previewMode)) {
            if (this.targetView.get() != null) {
                this.targetView.clear();
            }
            return;

        }
        try {
            final View targetView = this.targetView.get();

            if (targetView != null) {
                super.draw(canvas);

                this.hideTextureViews(targetView);

                if (!slideLayout.previewMode) {
                    // draw in slide mode.

                    final float currScale = slideLayout.minScale + slideLayout.slideOffset * (1 - slideLayout.minScale);
                    // currScale moves linearly from minScale at offset 0 to 1 at offset 1. For
                    // example, minScale 0.9 and offset 0.5 give 0.95. The translate shifts the
                    // page by half of the leftover space.
                    final int width = getWidth();
                    final int height = getHeight();
                    //draw edge shadow.
                    drawEdgeShadow(canvas, Color.BLACK, currScale);

                    canvas.save();
                    final float adjust = (1 - currScale);
                    canvas.scale(currScale, currScale);
                    canvas.translate(width * adjust / 2, height * adjust / 2);

                    targetView.draw(canvas);
                    canvas.restore();

                    // The shadow fades as the slide advances. Example: offset 0.25 gives
                    // percentage 0.75 and alpha 102, while offset 1 gives alpha 0.
                    final int shadowColor = computeShadowColor(1 - slideLayout.slideOffset);
                    shadowPaint.setColor(shadowColor);
                    canvas.drawRect(new Rect(0, 0, width, height), shadowPaint);
                } else {
                    // draw in preview mode.
                    canvas.drawColor(Color.BLACK);

                    // Preview mode paints a black background, scales by previewOffset instead and
                    // draws no shadow. The scale is left on the canvas without save and restore.
                    final float currScale = slideLayout.minScale + slideLayout.previewOffset * (1 - slideLayout.minScale);
                    final int width = getWidth();
                    final int height = getHeight();

                    final float adjust = (1 - currScale);
                    canvas.scale(currScale, currScale);
                    canvas.translate(width * adjust / 2, height * adjust / 2);
                    targetView.draw(canvas);
                }
            } else if (slideLayout.previewDrawable != null && !slideLayout.previewMode) {

                final float currScale = slideLayout.minScale + slideLayout.slideOffset * (1 - slideLayout.minScale);
                final int width = getWidth();
                final int height = getHeight();

                //draw edge shadow.
                drawEdgeShadow(canvas, Color.BLACK, currScale);

                canvas.save();
                final float adjust = (1 - currScale);
                canvas.scale(currScale, currScale);
                canvas.translate(width * adjust / 2, height * adjust / 2);

                // With no live target, the layout's drawable stands in, sized to this view before
                // being drawn under the same scale and shadow.
                slideLayout.previewDrawable.setBounds(0, 0, width, height);
                slideLayout.previewDrawable.draw(canvas);
                canvas.restore();

                final int shadowColor = computeShadowColor(1 - slideLayout.slideOffset);
                shadowPaint.setColor(shadowColor);
                canvas.drawRect(new Rect(0, 0, width, height), shadowPaint);
            }

        } catch (final Throwable ignored) {
        }
    }
    /**
     * Is need texture view workaround.
     */
    protected boolean needsTextureWorkaround() {
        // Applies only when the SlideSettings switch is on and the device runs exactly API 21, 22
        // or 23.
        return SlideSettings.instance.isTextureViewFixEnabled()
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.M);
    }

    /**
     * Hide TextureViews if needs workaround.
     *
     * @param view root view to hide.
     */
    protected void hideTextureViews(final View view) {
        if (!needsTextureWorkaround() || view == null) {
            return;
        }

        // A TextureView is hidden only if it is not already GONE and has no SurfaceTexture, and
        // its visibility is recorded before hiding. ViewGroups are searched recursively.
        if (view instanceof TextureView) {
            if (view.getVisibility() != View.GONE
                    && ((TextureView) view).getSurfaceTexture() == null) {
                hiddenViews.put(view, view.getVisibility());
                ViewUtils.setVisibility(view, View.GONE);
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                hideTextureViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Restore TextureViews if needs workaround.
     */
    public void restoreTextureViews() {
        if (!needsTextureWorkaround()) {
            return;
        }
        for (Map.Entry<View, Integer> entry :hiddenViews.entrySet()) {
            View view = entry.getKey();
            // Only views that are still GONE get their recorded visibility back. The map is
            // emptied afterwards either way.
            if (view != null && view.getVisibility() == View.GONE) {
                ViewUtils.setVisibility(view, entry.getValue());
            }
        }
        hiddenViews.clear();
    }

    /**
     * Draw edge shadow of background.
     *
     * @param canvas canvas of the window.
     * @param color  color of shadow.
     * @param scale  current background scale.
     */
    private void drawEdgeShadow(final Canvas canvas, final int color, final float scale) {
        // Paints black bands along the top, bottom and left edges, as thick as minScale times the
        // height or width. The scaled page drawn afterwards covers the middle.
        final float heightStroke = getHeight() * slideLayout.minScale;
        final float widthStroke = getWidth() * slideLayout.minScale;

        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(heightStroke);

        canvas.drawLine(0, 0, getWidth(), heightStroke, strokePaint);
        canvas.drawLine(0, getHeight() - heightStroke, getWidth(), getHeight(), strokePaint);
        strokePaint.setStrokeWidth(widthStroke);
        canvas.drawLine(0, 0, widthStroke, getHeight(), strokePaint);
    }


    /**
     * Return shadow color by current offset.
     */
    private int computeShadowColor(final float percentage) {
        // Alpha runs from 0 to 136 out of 255, so a full shadow is about half-opaque black.
        // Disabling shadowEnabled makes it fully transparent.
        final int alpha = this.shadowEnabled ? (int) (percentage * 136) : 0;
        return Color.argb(alpha, 0, 0, 0);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the target on detach stops this view from referring to the previous page after
        // it leaves the window.
        if (targetView.get() != null) {
            targetView.clear();
        }
    }
}
