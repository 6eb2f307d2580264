/*
 * Draws a line as whole words separated by gaps, instead of character by character. Each gap is
 * one space width, widened by an equal share of the shortfall when no alignment is set and the
 * shortfall is under textSize or spacing is forced. offsets still gets one x per character, and
 * the separator slot between two words holds the end of the previous word, so text must be the
 * words joined by one separator each. drawSpan draws through drawNormalText and then adds only
 * ClickableState decorations and link rectangles, placed from those offsets.
 */
package com.belnevio.reader.lib.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickableLinkSpan;
import unnamed.ClickableState;
import unnamed.ReaderViewHost;
import unnamed.WindowUtils;

public class UnequalWidthLineText extends LineText {

    /**
     * The line's words in order; drawNormalText issues one drawText call per entry.
     */
    protected List<String> wordList = new ArrayList<>();
    private boolean isHyphen;
    private Layout.Alignment alignment;
    /**
     * Appended to the last word only when isHyphen is set; empty by default.
     */
    private String hyphenChar = "";

    public List<String> getWordList() {
        return wordList;
    }

    public boolean isHyphen() {
        return this.isHyphen;
    }

    public void setHyphen(boolean isHyphen) {
        this.isHyphen = isHyphen;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setHyphenChar(String hyphenChar) {
        this.hyphenChar = hyphenChar;
    }

    public void setWordList(List<String> wordList) {
        this.wordList = wordList;
    }


    @Override
    protected void drawNormalText(Canvas canvas, Paint paint, ReaderViewHost readerViewHost) {
        configPaint(paint, readerViewHost);

        int wordCount = wordList.size();
        int limitWidth = getLimitWidth(readerViewHost.getReaderClient());

        // The base gap is the paint's width of a single space.
        float spacing = paint.measureText(" ");

        // 计算需要拉伸的空隙
        if (limitWidth > textWidth
                && alignment == null
                &&(limitWidth - textWidth < textSize || isForceSpacing)) {
            // For example, a limit of 300, a textWidth of 290, textSize 16, 5 words and a space
            // width of 4 give 4 + 10 / 4 = 6.5 per gap. textWidth comes from setTextWidth and is
            // not measured here.
            spacing += (limitWidth - textWidth) * 1f / (wordCount - 1);
        }

        float y = getRectF().bottom - getDescent();
        float offset = getStartX();
        int offsetsIndex = 0;
        for (int i = 0; i < wordCount; i++) {
            String word = wordList.get(i);
            int charsNum = word.length();
            String text;
            // Only the last word of a hyphenated line carries hyphenChar. The hyphen is drawn but
            // gets no per-character slot in offsets.
            if (isHyphen && i + 1 == wordCount) {
                text = word + hyphenChar;
            } else {
                text = word;
            }
            canvas.drawText(text, offset, y, paint);
            // Each character's left x is built up from that character's own measured width.
            for (int j = 0; j < charsNum; j++) {
                offsets[offsetsIndex] = offset;
                String subString = String.valueOf(word.charAt(j));
                offset += paint.measureText(subString);
                offsetsIndex++;
            }
            // Writes the end of the word into the next slot; for an inner word, that is the
            // separator's slot.
            offsets[offsetsIndex] = offset;
            // Only the gaps between words add spacing and step past the separator slot.
            if (i != wordCount - 1) {
                offset += spacing;
                offsetsIndex++;
            }
        }

        // When isHyphen is set, the final slot also includes the hyphen's width.
        offsets[offsets.length - 1] = isHyphen ? offset + paint.measureText(hyphenChar) : offset;
    }

    @Override
    protected void drawSpan(Canvas canvas, TextPaint paint, ReaderViewHost readerViewHost) {
        // drawNormalText draws the glyphs with the base paint and fills offsets. The decorations
        // below read those offsets, so it must run first.
        drawNormalText(canvas, paint, readerViewHost);
        Spannable sp = (Spannable) getText();
        for (int start = 0; start < getText().length();) {
            // Runs split only at ClickableState boundaries. Other styles in a run are fetched, but
            // only ClickableState and ClickableLinkSpan are acted on.
            int end = sp.nextSpanTransition(start, getText().length(), ClickableState.class);
            CharacterStyle[] spans = sp.getSpans(start, end, CharacterStyle.class);
            for (CharacterStyle style : spans) {
                if (style instanceof ClickableState) {
                    ClickableState state = (ClickableState) style;
                    int backColor = state.getBackgroundColor();
                    int lineColor = state.getColor();
                    // offsets[end] is the x after the run's last character, clipped to the line's
                    // right edge.
                    float right = Math.min(offsets[end], rectF.right);

                    if (lineColor != -1) {
                        paint.getTextBounds(getText().toString(), start, end, tempRect);
                        paint.setStrokeWidth(WindowUtils.dpToPx(readerViewHost.getReaderClient().getContext(), 1f));
                        float lineY = getRectF().bottom - tempRect.bottom;
                        paint.setColor(lineColor);
                        canvas.drawLine(offsets[start], lineY, right, lineY, paint);
                    }

                    if (backColor != -1) {
                        paint.setColor(backColor);
                        canvas.drawRect(offsets[start], rectF.top, right, rectF.bottom, paint);
                    }
                }

                if (style instanceof ClickableLinkSpan) {
                    ClickableLinkSpan span = (ClickableLinkSpan) style;
                    span.addRect(offsets[start], getRectF().top, offsets[end], getRectF().bottom);
                }
            }

            start = end;
        }
    }
}
