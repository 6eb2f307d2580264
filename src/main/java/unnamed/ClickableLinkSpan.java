/*
 * Draws text in a link color that switches between the style's normal and highlight colors, and
 * keeps the screen rectangles the text covers so touch points can be hit-tested. Press start and
 * end are passed on to the style once per press, guarded by a pressed flag. Clicks go to the
 * style's listener when one is set.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 链接样式的ClickableSpan，在普通颜色和高亮颜色之间切换
 */
public class ClickableLinkSpan extends ClickableSpan implements ClickableState {
    public static class LinkStyle {
        public int getNormalColor() {
            return Color.BLUE;
        }

        public int getHighlightColor() {
            return Color.RED;
        }

        public View.OnClickListener clickListener;

        // 按下开始
        public void onPressStart() {

        }

        public void onPressEnd() {

        }
    }

    /**
     * Hit areas added through addRect; text that wraps can have one rect per line, and contains is
     * false while none have been added.
     */
    private List<RectF> rects = new ArrayList<>();

    private LinkStyle style;

    private boolean pressed;

    private boolean highlighted;

    public ClickableLinkSpan(LinkStyle style) {
        this.style = style;
    }

    public void addRect(float l, float t, float r, float b) {
        rects.add(new RectF(l, t, r, b));
    }

    public boolean contains(PointF point) {
        for (RectF rectF : rects) {
            if (rectF.contains(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View widget) {
        if (style.clickListener != null) {
            style.clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color is read when the text is drawn, so setHighlighted shows up only on the next
        // draw.
        ds.setColor(getColor());
    }

    @Override
    public int getColor() {
        return highlighted ? style.getHighlightColor() : style.getNormalColor();
    }

    @Override
    public int getBackgroundColor(){
        return Color.WHITE;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void onPressStart() {
        // The flag makes repeated start calls without an end reach the style only once, and
        // onPressEnd likewise only acts after a start.
        if (!pressed) {
            pressed = true;
            style.onPressStart();
        }
    }

    @Override
    public void onPressEnd() {
        if (pressed) {
            pressed = false;
            style.onPressEnd();
        }
    }
}
