/*
 * Holds one laid-out line of text and draws it character by character onto the host canvas,
 * recording each character's left x in offsets. render uses drawSpan for Spannable text and
 * drawNormalText otherwise. Both widen the gaps between characters when the line is short of the
 * viewport width. drawSpan also paints ClickableState underlines and backgrounds and records a hit
 * rectangle on each ClickableLinkSpan run. dispatchTouchEvent tests touches against those recorded
 * rectangles, so links respond only after a draw. setText must run before drawing because it sizes
 * offsets.
 */
package com.belnevio.reader.lib.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ClickableLinkSpan;
import unnamed.ClickableState;
import unnamed.ReaderClient;
import unnamed.ReaderViewHost;
import unnamed.WindowUtils;

public class LineText extends BaseMarkingLine {
    /**
     * 字符序列
     */
    protected CharSequence text;
    /**
     * 文本宽度
     */
    protected float textWidth;
    /**
     * 该行文本的 ascent 值
     */
    protected float ascent;
    /**
     * 该行文本的 descent 值
     */
    protected float descent;
    /**
     * When true, the shortfall to the limit width is spread over the gaps even if it is not
     * smaller than textSize.
     */
    protected boolean isForceSpacing;
    /**
     * Cached natural width of Spannable text. The value -1 means not yet measured, and setText
     * puts it back to -1 so drawSpan measures again.
     */
    private int measureWidth = -1;
    /**
     * Scratch rectangle reused by getTextBounds when drawSpan places an underline, so no Rect is
     * allocated per run.
     */
    protected Rect tempRect = new Rect();
    // 此行起始索引
    private int contentStartIndex = -1;
    // 此行截止索引
    private int contentEndIndex = -1;
    /**
     * Added to the rect's left edge by getStartX and subtracted from the viewport width by
     * getLimitWidth.
     */
    private float indentOffset;

    /**
     * Both indices stay -1 until this is called; nothing here checks them against the text length.
     */
    public void setContentIndex(int startIndex,int endIndex){
        this.contentStartIndex = startIndex;
        this.contentEndIndex = endIndex;
    }
    @Override
    public void setRect(float x, float y, float width) {
        // The base rect is set first so that each block receives the updated rectF.
        super.setRect(x, y, width);
        for (AbsBlock block : mBlocks) {
            block.onLineRectSet(rectF);
        }
    }

    public int getContentStartIndex(){
        return contentStartIndex;
    }

    public int getContentEndIndex(){
        return contentEndIndex;
    }

    @Override
    public CharSequence getText() {
        return this.text;
    }

    /**
     * offsets gets one slot per character plus a final slot for the end x. A null text throws
     * NullPointerException at length().
     */
    public void setText(CharSequence text) {
        this.text = text;
        this.measureWidth = -1;
        offsets = new float[text.length() + 1];
    }

    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    @Override
    public Spannable toSpannable() {
        // Any text that is not already a SpannableString, including other Spannable types, is
        // copied once into a new SpannableString and kept. Spans added through the returned object
        // therefore stay on this line, and later renders take the drawSpan path.
        if (!(text instanceof SpannableString)) {
            this.text = new SpannableString(text);
        }
        return (SpannableString) this.text;
    }

    /**
     * 设置缩进距离
     *
     * @param indentOffset 缩进的距离
     */
    public void setIndentOffset(float indentOffset) {
        this.indentOffset = indentOffset;
    }
    public float getDescent() {
        return descent;
    }

    public void setDescent(float descent) {
        this.descent = descent;
    }

    public float getAscent() {
        return ascent;
    }

    public void setAscent(float ascent) {
        this.ascent = ascent;
    }

    public void setForceSpacing(boolean forceSpacing) {
        this.isForceSpacing = forceSpacing;
    }

    @Override
    protected void onVisible() {

        super.onVisible();
        // Only Spannable text can carry ClickableState spans. Each one gets onPressStart when the
        // line becomes visible, and onInVisible calls onPressEnd on the same spans.
        if (text instanceof Spannable) {
            ClickableState[] clickables = ((Spannable) text).getSpans(0, text.length(), ClickableState.class);
            for (ClickableState state : clickables) {
                state.onPressStart();
            }
        }

    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (text instanceof Spannable) {
            ClickableState[] clickables = ((Spannable) text).getSpans(0, text.length(), ClickableState.class);
            for (ClickableState state : clickables) {
                state.onPressEnd();
            }
        }
    }

    @Override
    public float getMeasuredHeight() {
        // With ascent negative, as Paint font metrics report it, an ascent of -20 and a descent of
        // 5 give a height of 25.
        return descent - ascent;
    }

    @Override
    public float[] getOffsets() {
        return offsets;
    }


    public float getIndentOffset() {
        return indentOffset;
    }

    @Override
    public void render(ReaderViewHost readerViewHost) {
        TextPaint paint = readerViewHost.getPaint();
        Canvas canvas = readerViewHost.getCanvas();
        // The glyphs are drawn before super.render, so anything the base class draws is painted
        // after them.
        if (text instanceof Spannable) {
            drawSpan(canvas, paint, readerViewHost);
        } else {
            drawNormalText(canvas, paint, readerViewHost);
        }
        super.render(readerViewHost);
    }


    protected void drawNormalText(Canvas canvas, Paint paint, ReaderViewHost readerViewHost) {

        // The paint is configured before measuring, so the measured width matches the paint that
        // draws the text.
        configPaint(paint, readerViewHost);

        final int textLen = text.length();
        int limitWidth = getLimitWidth(readerViewHost.getReaderClient());

        // 计算需要拉伸的空隙
        float measureTextWidth = paint.measureText(text, 0, text.length());
        float spacing = 0;
        // Gaps are stretched only when the line is short of the limit by less than textSize, or
        // when spacing is forced. For example, a limit of 300, a measured width of 290, textSize
        // 16 and 11 characters give 10 / 10 = 1 px per gap.
        if (limitWidth > measureTextWidth) {
            float offset = limitWidth - measureTextWidth;
            if (offset < textSize || isForceSpacing) {
                spacing = offset * 1f / (textLen - 1);
            }
        }

        // The baseline sits descent above the bottom of the line rect.
        float y = getRectF().bottom - getDescent();
        float offset = getStartX();
        // Each character is drawn on its own so the extra spacing can follow it; offsets[i]
        // records its left x.
        for (int i = 0; i < textLen; i++) {
            offsets[i] = offset;
            String text = String.valueOf(this.text.charAt(i));
            canvas.drawText(text, offset, y, paint);
            offset = offset + spacing + paint.measureText(text);
        }

        // The last slot holds the x after the final character, including that character's trailing
        // spacing.
        offsets[offsets.length - 1] = offset;
    }

    protected void drawSpan(Canvas canvas, TextPaint paint, ReaderViewHost readerViewHost) {
        Spannable sp = (Spannable) this.text;
        int textLen = sp.length();

        float offset = getStartX();
        float y = getRectF().bottom - getDescent();

        // The natural width is measured once per text and kept in measureWidth.
        if (measureWidth == -1) {
            measureTextWidth(paint, readerViewHost);
        }

        // 计算需要拉伸的空隙
        int limitWidth = getLimitWidth(readerViewHost.getReaderClient());
        float spacing = 0;
        // This is the same stretch rule as drawNormalText, applied to the cached width of all
        // styled runs.
        if (limitWidth > measureWidth && (limitWidth - measureWidth < textSize || isForceSpacing)) {
            spacing = (limitWidth - measureWidth) * 1f / (textLen - 1);
        }
        // The clamp keeps spacing from going negative.
        spacing = Math.max(0f, spacing);

        int start = 0;
        int end;
        // The text is walked run by run. Each run ends at the next CharacterStyle boundary, so
        // every character in a run shares one set of styles.
        while (start < textLen) {
            end = sp.nextSpanTransition(start, this.text.length(), CharacterStyle.class);

            CharacterStyle[] styles = sp.getSpans(start, end, CharacterStyle.class);

            // The paint is reset before each run's styles apply, so a style or a decoration color
            // never carries into the next run.
            configPaint(paint, readerViewHost);
            for (CharacterStyle style : styles) {
                style.updateDrawState(paint);
            }

            int count = start;
            float tmp = offset;
            while (count < end) {
                offsets[count] = tmp;
                canvas.drawText(this.text, count, count + 1, tmp, y, paint);
                tmp = tmp + spacing + paint.measureText(this.text, count, count + 1);
                count++;
            }

            // targetStart keeps the run's left x for the decorations below, while offset moves on
            // to the run's right x.
            float targetStart = offset;
            offset = tmp;

            for (CharacterStyle style : styles) {
                if (style instanceof ClickableState) {
                    ClickableState state = (ClickableState) style;
                    int backColor = state.getBackgroundColor();
                    int lineColor = state.getColor();
                    // Decorations are clipped to the line's right edge.
                    float right = Math.min(offset, rectF.right);

                    // A color of -1 means no underline. The underline is 1 dp thick and sits above
                    // the line bottom by the bottom of the run's text bounds.
                    if (lineColor != -1) {
                        paint.getTextBounds(this.text.toString(), start, end, tempRect);
                        paint.setStrokeWidth(WindowUtils.dpToPx(readerViewHost.getReaderClient().getContext(), 1f));
                        float lineY = getRectF().bottom - tempRect.bottom;
                        paint.setColor(lineColor);
                        canvas.drawLine(targetStart, lineY, right, lineY, paint);
                    }

                    // A color of -1 means no background. The rectangle covers the full line height
                    // and is drawn after the run's glyphs.
                    if (backColor != -1) {
                        paint.setColor(backColor);
                        canvas.drawRect(targetStart, rectF.top, right, rectF.bottom, paint);
                    }
                }
                // Link spans record the run's box here, and findClickSpan later tests touch points
                // against it.
                if (style instanceof ClickableLinkSpan) {
                    ClickableLinkSpan span = (ClickableLinkSpan) style;
                    span.addRect(targetStart, getRectF().top, offset, getRectF().bottom);
                }
            }

            start = end;
        }

        offsets[offsets.length - 1] = offset;
    }

    /**
     * Sums the natural width of each run without spacing. As in drawSpan, paint is reset once per
     * run and then takes every style of the run.
     */
    private int measureTextWidth(TextPaint paint, ReaderViewHost readerViewHost) {
        measureWidth = 0;

        Spanned sp = (Spanned) this.text;
        int textLen = sp.length();
        int start = 0;
        int next;
        while (start < textLen) {
            next = sp.nextSpanTransition(start, this.text.length(), CharacterStyle.class);
            CharacterStyle[] spans = sp.getSpans(start, next, CharacterStyle.class);

            // Both branches reset the paint; only the second one then applies the run's styles.
            if (spans.length == 0) {
                configPaint(paint, readerViewHost);
            } else {
                configPaint(paint, readerViewHost);
                for (CharacterStyle style : spans) {
                    style.updateDrawState(paint);
                }
            }

            measureWidth += paint.measureText(this.text, start, next);
            start = next;
        }

        // The result is also stored in measureWidth, which is the value drawSpan reads.
        return measureWidth;
    }

    @Override
    public boolean dispatchTouchEvent(View targetView, MotionEvent e, PointF pointF) {
        // Plain text has no link spans, so the touch is left unhandled.
        if (!(text instanceof Spannable)) {
            return false;
        }

        switch (e.getAction()) {
            // A press on a link highlights it, redraws the view and consumes the event.
            case MotionEvent.ACTION_DOWN:
                if (text instanceof Spannable) {
                    ClickableLinkSpan span = findClickSpan(pointF);
                    if (span != null) {
                        span.setHighlighted(true);
                        targetView.invalidate();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                ClickableLinkSpan moveSpan = findClickSpan(pointF);
                // Moving off every link clears the highlight on all links in the line and returns
                // false; moving within a link keeps consuming the event.
                if (moveSpan == null) {
                    ClickableLinkSpan[] spans = ((Spannable) text).getSpans(0, text.length(), ClickableLinkSpan.class);
                    if (spans.length > 0) {
                        for (ClickableLinkSpan s : spans) {
                            s.setHighlighted(false);
                            targetView.invalidate();
                        }
                    }
                    return false;
                }
                return true;
            // A release over a link clears its highlight, redraws, and then runs the link's click
            // handler.
            case MotionEvent.ACTION_UP:
                if (text instanceof Spannable) {
                    ClickableLinkSpan span = findClickSpan(pointF);
                    if (span != null) {
                        span.setHighlighted(false);
                        targetView.invalidate();
                        span.onClick(targetView);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Returns the first link span whose recorded area contains the point. It returns null when no
     * span matches or the text is not Spannable.
     */
    private ClickableLinkSpan findClickSpan(PointF pointF) {
        if (text instanceof Spannable) {
            Spannable sp = (Spannable) this.text;
            ClickableLinkSpan[] spans = sp.getSpans(0, text.length(), ClickableLinkSpan.class);
            if (spans.length > 0) {
                for (ClickableLinkSpan span : spans) {
                    if (span.contains(pointF)) {
                        return span;
                    }
                }
            }
        }
        return null;
    }

    protected float getStartX() {
        return getRectF().left + indentOffset;
    }

    /**
     * The viewport width minus the indent is truncated to int; for example, a width of 720.5 with
     * an indent of 32 gives 688.
     */
    protected int getLimitWidth(ReaderClient readerClient) {
        return (int) (readerClient.getViewport().getViewport().width() - indentOffset);
    }

    @Override
    public String toString() {
        return "LineText{" +
                "text='" + text + '\'' +
                ", textSize=" + textSize +
                '}';
    }
}
