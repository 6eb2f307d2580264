/*
 * Draws the image inside a rounded-rectangle clip of the view's full size. When the mask colour is
 * not 0, it first fills that rounded area with the colour, so the image is drawn on top. Changing
 * the radius or the mask redraws the view.
 */
package com.bytedance.novel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners (radius in px), with a mask colour filling the rounded area under the
 * image (0 for none).
 */
public class RoundedImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int mask;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds and path are rebuilt on every draw, so size changes apply. A radius of 0
        // gives square corners.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from reaching drawing after this view's.
        canvas.save();
        canvas.clipPath(clipPath);
        // A mask of 0 draws no fill.
        if (mask != 0) {
            maskPaint.setColor(mask);
            canvas.drawRect(bounds, maskPaint);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
