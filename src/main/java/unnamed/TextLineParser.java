/*
 * Breaks a chapter's raw text blocks into display lines that fit the viewport width, measuring
 * with one shared TextPaint set to each block's typeface and size. For each block it lays out one
 * line at a time, cutting the used characters off the front, marks the block's first and last
 * lines, and adds the configured bottom margin to the last one. Body text (type 2) gets a
 * two-character indent on its first line and running content and paragraph offsets; titles (type
 * 1) track a title offset instead. parseLine is synchronized, which keeps concurrent calls from
 * interleaving changes to the shared paint.
 */
package unnamed;

import android.text.TextPaint;

import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.LineParserArgs;
import com.belnevio.reader.lib.model.LineParserResult;
import com.belnevio.reader.lib.model.LineText;
import com.belnevio.reader.lib.model.RawTextData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TextLineParser implements LineParser<RawTextData> {
    protected ReaderClient readerClient;
    private final TextPaint paint = new TextPaint();

    @Override
    public void attachReaderClient(ReaderClient client) {
        this.readerClient = client;
        onAttached();
    }

    protected void onAttached() {
    }

    @Override
    public synchronized LineParserResult parseLine(LineParserArgs<RawTextData> args) {
        // Empty input gives an empty result before the viewport is even read.
        if (args.getRawTextDataList().isEmpty()) {
            return new LineParserResult();
        }
        int contentWidth = args.getReaderClient().getViewport().getViewport().width();
        // A zero-width viewport can't hold any text, so it is logged and gives an empty result.
        if (contentWidth <= 0) {
            Logger.error("fail to parseLine text because of content rect is empty");
            return new LineParserResult();
        }
        ReaderConfig config = args.getReaderClient().getConfig();
        List<AbsLine> lines = new ArrayList<>();
        // Starts at -1 so the first body paragraph gets index 0; titles and other types don't
        // advance it.
        int paraIndex = -1;
        // Counts body characters across the whole chapter; it is not reset per block.
        int contentIndex = 0;
        for (RawTextData data : args.getRawTextDataList()) {
            String text = data.text;
            // 当前文本的类型
            int textType = data.textType;
            // 当前文本的字体大小
            int fontSize = getFontSize(data, config);
            paint.setTypeface(config.getTypeface(textType));
            paint.setTextSize(fontSize);
            float indentWidth = 0;

            float lineWidth = contentWidth;
            // 本段第一行在lines中的位置
            int firstLineIndex = lines.size();
            // 段内偏移和标题偏移对每段文本重新计数
            int offset = 0;
            int titleIndex = 0;
            // 如果是段落
            if (textType == 2) {
                // 段落index+1
                paraIndex++;
                // 计算段落头部缩进两个中文字符
                indentWidth = paint.measureText("\u3000\u3000");
                lineWidth = contentWidth - indentWidth;
            }

            // 把所有的文本都生成line输出,filledIndex是本行填充的字符数,offset是段落内的偏移
            while (true) {
                // Returns how many characters of the remaining text went onto the new line.
                int filledIndex = layoutText(textType, fontSize, indentWidth, lineWidth, text, lines, contentIndex, data.id, paraIndex, offset, titleIndex, args.getChapterId());
                if (textType == 2) {  // 正文
                    contentIndex += filledIndex;
                    offset += filledIndex;
                } else if (textType == 1) {    // 标题
                    titleIndex += filledIndex;
                }

                //full filled 当前文本放得下，直接空出段与段之间的marginBottom return
                if (filledIndex >= text.length()) {
                    ((LineText) lines.get(firstLineIndex)).setParaFirstLine(true);
                    ((LineText) lines.get(lines.size() - 1)).setParaLastLine(true);
                    // Called once per block, after the first and last line flags are set, so the
                    // margin goes on this block's last line.
                    addLinesTo(args.getChapterId(), lines, config);
                    break;
                }

                //current line full filled,next line
                text = text.substring(filledIndex);
                indentWidth = 0;
                lineWidth = contentWidth;
            }
        }
        // 全面屏的处理
        if (config.isFullScreen()) {
            // In full-screen mode the chapter's first line is pushed down by the config's
            // getHeaderHeight plus getLetterSpacing.
            AbsLine first = lines.get(0);
            // Only the chapter's first line moves. The list can't be empty here, since the
            // empty-input case returned early and every block adds at least one line.
            first.setMarginTop(first.getMarginTop() + args.getReaderClient().getConfig().getHeaderHeight() + args.getReaderClient().getConfig().getLetterSpacing());
        }
        return new LineParserResult(lines);
    }

    protected void addLinesTo(String chapterId, List<AbsLine> lines, ReaderConfig config) {
        addBottomMargin(lines, config);
    }

    @Deprecated
    protected void addBottomMargin(List<AbsLine> lines, ReaderConfig config) {
        // Runs right after a block is finished, so the list's last line is that block's last line.
        AbsLine bottom = lines.get(lines.size() - 1);
        bottom.setMarginBottom(bottom.getMarginBottom() + config.getBottomMargin());
    }


    /**
     * Any type other than 1 and 2 also uses the paragraph size.
     */
    protected int getFontSize(RawTextData data, ReaderConfig readerConfig) {
        if (data.textType == 1) {
            return readerConfig.getTitleTextSize();
        } else if (data.textType == 2) {
            return readerConfig.getParaTextSize();
        } else {
            return readerConfig.getParaTextSize();
        }
    }


    protected float getVerticalMargin(float fontSize) {
        // Extra height beyond the font size, for a line height of 1.75 times the size. Example:
        // size 40 gives round(70) - 40 = 30, which layoutText halves to 15 per side.
        return Math.round(fontSize * 1.75f) - fontSize;
    }

    private int layoutText(final int textType, int fontSize, float indentWidth, final float widthPrepareToFill, final String text, List<AbsLine> lines, int contentIndex, final int paragraphId, final int paraIndex, final int offsetInPara, final int titleIndex, String chapterId) {
        float[] advanceWidths = {0.0f};
        // breakText sees at most 50 characters; the punctuation adjustment can add one more, so a
        // line never holds more than 51.
        int charLength = Math.min(50, text.length());
        // The extra pixel lets text that is a hair wider than the target still fit on the line.
        int breakIndex = paint.breakText(text, 0, charLength, true, widthPrepareToFill + 1.0f, advanceWidths);

        int filledIndex = this.adjustBreakIndex(this.paint, text, breakIndex, widthPrepareToFill);
        // 因标点调整而少放了字符时，需要拉开字间距
        boolean forceSpacing = breakIndex > filledIndex;
        LineText absLine = newLine();
        if (2 == textType) {
            // Both ends are inclusive. Example: content index 100 with 18 characters gives
            // 100..117, and the same count is added to the paragraph offset.
            absLine.setContentIndex(contentIndex, contentIndex + filledIndex - 1);
            absLine.setParagraphInfo(paraIndex, offsetInPara, offsetInPara + filledIndex - 1);
            absLine.setParagraphId(paragraphId);
        } else if (1 == textType) {
            absLine.setTitleStartIndex(titleIndex);
            absLine.setTitleEndIndex(titleIndex + filledIndex - 1);
        }
        absLine.setChapterId(chapterId);
        absLine.setTextType(textType);
        absLine.setForceSpacing(forceSpacing);
        absLine.setIndentOffset(indentWidth);
        String lineText = text.substring(0, filledIndex);
        absLine.setText(lineText);
        // This is the width breakText measured before adjustBreakIndex ran, so it covers
        // breakIndex characters, which can differ from filledIndex.
        absLine.setTextWidth(advanceWidths[0]);
        absLine.setTextSize(fontSize);
        // Ascent and descent come from the paint as set for this block's typeface and size.
        absLine.setDescent(this.paint.descent());
        absLine.setAscent(this.paint.ascent());
        absLine.setVerticalMargin(this.getVerticalMargin(fontSize) / 2.0f);
        this.onLineCreated(absLine);
        lines.add(absLine);
        return filledIndex;
    }

    protected LineText newLine() {
        return new LineText();
    }

    /**
     * Only changes the break when the first character that didn't fit is one of the listed Chinese
     * punctuation marks. If spare width is more than the width of "a", the mark is pulled onto
     * this line, unless a second mark follows, in which case one character moves back instead.
     * Example: target 300, text 290, "a" 8 wide gives 10 > 8, so the mark joins this line.
     */
    private int adjustBreakIndex(TextPaint paint, String text, int breakTextIndex, float totalTextWidth) {
        // The whole remaining text fits, so there is nothing to adjust.
        if (breakTextIndex >= text.length()) {
            return breakTextIndex;
        }

        float breakWidth = paint.measureText(text, 0, breakTextIndex);
        float punctuationCharWidth = paint.measureText("a");

        String str = "[、，。！？：“”（）]";
        if (Pattern.matches(str, text.subSequence(breakTextIndex, breakTextIndex + 1))) {
            if (totalTextWidth - breakWidth > punctuationCharWidth) {
                // 有足够多的空间，判断下一个字是不是标点
                if (breakTextIndex + 1 < text.length() && Pattern.matches(str, text.subSequence(breakTextIndex + 1, breakTextIndex + 2))) {
                    // 下一个字还是标点，向前移动一个字
                    --breakTextIndex;
                } else {
                    // 下一个字不是标点，正常
                    ++breakTextIndex;
                }
            } else {
                // 空间不足，向前移动一个字符
                --breakTextIndex;
                // After moving back one character, if that character is also punctuation, the
                // break moves back once more, so the next line starts with the character before
                // it.
                if (Pattern.matches(str, text.subSequence(breakTextIndex, breakTextIndex + 1))) {
                    // 移动后的字符是标点
                    --breakTextIndex;
                }
            }
        }
        return breakTextIndex;
    }

    @Override
    public void release() {
        this.readerClient = null;
    }

    /**
     * Runs for each line after all its fields are set and before it joins the list; together with
     * newLine it lets subclasses supply and adjust lines.
     */
    protected void onLineCreated(LineText line) {
    }


}
