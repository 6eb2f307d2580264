/*
 * Scans a page's line list from one end or the other and returns the first line a selection handle
 * may land on. Both scans share one selectability test, so they always agree on which lines count.
 */
package unnamed;

import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.BaseMarkingLine;
import com.belnevio.reader.lib.model.LineText;
import com.belnevio.reader.lib.model.PageData;

import java.util.List;

/**
 * Picks the line a dragged handle moves to after the page turned during a drag: the first
 * selectable line of a next page, the last one of a previous page. Selectable lines are the same
 * as while dragging: every BaseMarkingLine, except text lines whose text type is not 2.
 */
public class MarkingLineFinder {

    /**
     * Returns null when the page has no selectable line.
     */
    public static BaseMarkingLine findLineForNextPage(PageData pageData) {
        List<AbsLine> lines = pageData.getLineList();
        // Forward scan: for lines [image, text type 1, text type 2], the image line is returned if
        // it is a BaseMarkingLine. Otherwise the type 2 text line is returned.
        for (int i = 0; i < lines.size(); i++) {
            if (isSelectable(lines.get(i))) {
                // The cast cannot fail, because isSelectable has already rejected anything that is
                // not a BaseMarkingLine.
                return (BaseMarkingLine) lines.get(i);
            }
        }
        return null;
    }

    /**
     * Returns null when the page has no selectable line.
     */
    public static BaseMarkingLine findLineForPrevPage(PageData pageData) {
        List<AbsLine> lines = pageData.getLineList();
        // Backward scan: for lines [text type 2, text type 1], the type 1 line is skipped and the
        // type 2 line is returned.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (isSelectable(lines.get(i))) {
                return (BaseMarkingLine) lines.get(i);
            }
        }
        return null;
    }

    private static boolean isSelectable(AbsLine line) {
        if (!(line instanceof BaseMarkingLine)) {
            return false;
        }
        // A non-text marking line always passes. A LineText passes only when getTextType() is 2.
        return !(line instanceof LineText) || ((LineText) line).getTextType() == 2;
    }
}
