/*
 * Splits measured lines into pages that fit a rect's height, then positions the lines of each page
 * inside that rect. splitPages adds up line heights and starts a new page once the sum overflows,
 * recording the page index on each LineText. An optional LineSpacingCalculator can add extra
 * height after each line. layoutLines is meant to run on the resulting pages to assign each line
 * its final rect.
 */
package unnamed;

import android.graphics.Rect;

import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.LineText;
import com.belnevio.reader.lib.model.PageData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PageBuilder {
    public static void layoutLines(Rect rect, List<PageData> pages) {
        Iterator<PageData> pageIterator = pages.iterator();

        while(pageIterator.hasNext()) {
            PageData page = pageIterator.next();
            List<AbsLine> lineList = page.getLineList();
            // Every page restarts at rect.top, so pages are laid out independently.
            float top = rect.top;
            Iterator<AbsLine> lineIterator = lineList.iterator();

            while(lineIterator.hasNext()) {
                AbsLine line = lineIterator.next();
                // With rect.top 50, marginTop 10, height 30 and marginBottom 5, the line sits at
                // 60 and the next one starts from 95.
                float lineTop = top + line.getMarginTop();
                line.setRect(rect.left, lineTop, rect.width());
                top = lineTop + (line.getMeasuredHeight() + line.getMarginBottom());
            }
        }

    }

    public static List<PageData> splitPages(List<AbsLine> lines, Rect rect) {
        return splitPages(lines, rect, null);
    }

    public static List<PageData> splitPages(List<AbsLine> lines, Rect rect, LineSpacingCalculator spacingCalculator) {
        List<PageData> pages = new LinkedList<>();
        List<AbsLine> pageLines = new LinkedList<>();
        float usedHeight = 0.0F;
        int pageIndex = 0;

        for (AbsLine line : lines) {
            usedHeight += line.totalHeight();
            // The last line's bottom margin may extend past the rect, and a line that ends exactly at
            // the bottom edge still fits. With height 100 and 40 px lines, the third line (sum 120)
            // opens page 1.
            if (usedHeight > rect.height() + line.getMarginBottom()) {
                // The line does not fit: close the current page and start a new one with it
                int nextPageIndex = pageIndex + 1;
                // The full page keeps its index and lines; the overflowing line becomes the first
                // line of the next page.
                pages.add(new PageData(pageIndex, pageLines));
                // The running height restarts from the overflowing line alone, not from zero.
                usedHeight = line.totalHeight();
                pageLines = new LinkedList<>();
                pageLines.add(line);
                if (line instanceof LineText) {
                    ((LineText)line).setOriginalPageIndex(nextPageIndex);
                }
                pageIndex = nextPageIndex;
            } else {
                pageLines.add(line);
                if (line instanceof LineText) {
                    ((LineText)line).setOriginalPageIndex(pageIndex);
                }
            }
            // Extra spacing is added after the line and counts toward the fit check for the lines
            // that follow; the space still left on the page is passed truncated to int.
            if (spacingCalculator != null) {
                usedHeight += spacingCalculator.calculateLineSpacing(pageIndex, pageLines, (int)(rect.height() - usedHeight));
            }
        }

        // Flushes the last partial page; an empty input list yields an empty page list.
        if (!pageLines.isEmpty()) {
            pages.add(new PageData(pageIndex, pageLines));
        }

        return pages;
    }
}
