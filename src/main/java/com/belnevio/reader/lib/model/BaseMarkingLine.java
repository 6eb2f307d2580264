/*
 * A text line that carries its paragraph position, title range, chapter and page, so that
 * selection and marking can map a screen x to paragraph offsets. Subclasses supply the text, a
 * Spannable form and per-character x offsets. handleSelection reads the offsets field directly, so
 * that field must be filled before any selection. configPaint prepares a paint from the host's
 * reader config, using this line's textType and textSize.
 */
package com.belnevio.reader.lib.model;

import android.graphics.Paint;
import android.text.Spannable;

import com.belnevio.reader.lib.marking.model.AbsSpan;

import unnamed.Logger;
import unnamed.ReaderViewHost;
import unnamed.SelectPointInfo;

public abstract class BaseMarkingLine extends BaseBlockLine {

    /**
     * Sentinel for paragraph and title indexes that have not been set.
     */
    protected static final int INVALID_INDEX = -1;

    protected int textSize; // 当前行的字体大小

    protected int textType = 2;

    protected int paragraphId = INVALID_INDEX;
    protected int paragraphIndex = INVALID_INDEX;
    /**
     * Offset of this line's first character within its paragraph; handleSelection adds the
     * character index to it.
     */
    protected int paragraphStartIndex = INVALID_INDEX;
    protected int paragraphEndIndex = INVALID_INDEX;

    protected int titleStartIndex = INVALID_INDEX;
    protected int titleEndIndex = INVALID_INDEX;

    protected boolean isParaFirstLine; // 是否是段落的第一行
    protected boolean isParaLastLine; // 是否是段落的最后一行

    private String chapterId; // 行实际所在的章节id

    private int originalPageIndex; // 行所属的原始页面

    /**
     * 每个text字符的x坐标偏移
     */
    protected float[] offsets;

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setParagraphInfo(int paragraphIndex, int paragraphStartIndex, int paragraphEndIndex) {
        this.paragraphIndex = paragraphIndex;
        this.paragraphStartIndex = paragraphStartIndex;
        this.paragraphEndIndex = paragraphEndIndex;
    }

    public boolean isParaFirstLine() {
        return isParaFirstLine;
    }

    public void setParaFirstLine(boolean paraFirstLine) {
        isParaFirstLine = paraFirstLine;
    }

    public boolean isParaLastLine() {
        return isParaLastLine;
    }

    public void setParaLastLine(boolean paraLastLine) {
        isParaLastLine = paraLastLine;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public int getTitleStartIndex() {
        return titleStartIndex;
    }

    public void setTitleStartIndex(int titleStartIndex) {
        this.titleStartIndex = titleStartIndex;
    }

    public int getTitleEndIndex() {
        return titleEndIndex;
    }

    public void setTitleEndIndex(int titleEndIndex) {
        this.titleEndIndex = titleEndIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public int getParagraphStartIndex() {
        return paragraphStartIndex;
    }

    public void setParagraphStartIndex(int paragraphStartIndex) {
        this.paragraphStartIndex = paragraphStartIndex;
    }

    public int getParagraphEndIndex() {
        return paragraphEndIndex;
    }

    public void setParagraphEndIndex(int paragraphEndIndex) {
        this.paragraphEndIndex = paragraphEndIndex;
    }

    public abstract Spannable toSpannable();

    public abstract CharSequence getText(); // 获取实际的字符内容

    public abstract float[] getOffsets();

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * True when the text is a Spannable holding at least one span of the given class anywhere;
     * text that is not Spannable gives false.
     */
    public boolean isMarkingLine(Class<? extends AbsSpan> typeClass) {
        CharSequence charSequence = getText();
        if (charSequence instanceof Spannable) {
            AbsSpan[] spans = ((Spannable) charSequence).getSpans(0, charSequence.length(), typeClass);
            return spans.length != 0;
        }
        return false;
    }

    public int getOriginalPageIndex() {
        return originalPageIndex;
    }

    public void setOriginalPageIndex(int originalPageIndex) {
        this.originalPageIndex = originalPageIndex;
    }

    protected void configPaint(Paint paint, ReaderViewHost readerViewHost) {
        // reset clears earlier settings first, so nothing from a previous configuration carries
        // over.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(readerViewHost.getReaderClient().getConfig().getTypeface(textType));
        paint.setTextSize(textSize);
        paint.setColor(readerViewHost.getReaderClient().getConfig().getTextColor());
    }

    /**
     * Maps an x coordinate to a selection point. An x right of the last offset snaps to the last
     * slot and an x left of the first snaps to the first; otherwise the loop picks the slot i with
     * offsets[i] <= x <= offsets[i+1]. When x lies exactly on a shared boundary the later slot
     * wins, since the loop keeps overwriting.
     */
    public SelectPointInfo handleSelection(float x) {
        int index = 0;
        SelectPointInfo selectPointInfo = null;
        int length = offsets.length;

        // Precondition: offsets holds at least one entry.
        if (x > offsets[offsets.length - 1]) {
            // 尝试选择最后一位
            selectPointInfo = new SelectPointInfo();
            // The point goes to the end slot, the exclusive end an end handle needs (its x is
            // clamped below as for the long-pressed end handle); the word is the last character.
            selectPointInfo.x = offsets[offsets.length - 1];
            selectPointInfo.y = rectF.top;
            selectPointInfo.offsetInPara = paragraphStartIndex + offsets.length - 1;
            // Example: offsets of length 5 for 4 characters with paragraphStartIndex 20 give
            // offsetInPara 24, and the word is read at index 3.
            index = offsets.length - 2;
        }

        if (x < offsets[0]) {
            // 尝试选择第一位
            selectPointInfo = new SelectPointInfo();
            selectPointInfo.x = offsets[0];
            selectPointInfo.y = rectF.top;
            selectPointInfo.offsetInPara = paragraphStartIndex;
            index = 0;
        }
        //遍历check
        for (int i = 0; i < length - 1; i++) {
            if (x >= offsets[i] && x <= offsets[i + 1]) {
                //选中的点
                selectPointInfo = new SelectPointInfo();
                selectPointInfo.x = offsets[i];
                selectPointInfo.y = rectF.top;
                selectPointInfo.offsetInPara = paragraphStartIndex + i;
                index = i;
            }
        }
        // x is clamped to the line's right edge. paraIndex is filled only when a point was found,
        // and a failed character lookup leaves word empty instead of throwing.
        if (selectPointInfo != null) {
            selectPointInfo.x = Math.min(selectPointInfo.x, rectF.right);
            selectPointInfo.paraIndex = paragraphIndex;
            try {
                selectPointInfo.word = getText().subSequence(index, index + 1).toString();
            } catch (Exception e) {
                Logger.error(e.toString());
                selectPointInfo.word = "";
            }
        }
        // Null only when no case matched, e.g. when x is NaN.
        return selectPointInfo;
    }
}
