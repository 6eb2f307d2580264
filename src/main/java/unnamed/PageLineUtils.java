/*
 * Static helpers for page geometry and line lookup. isOverlapping decides whether two line rects
 * overlap by more than a quarter of the first rect's height. The find methods scan a page's lines
 * for a LineText of text type 2. removeFromParent detaches a view from its ViewGroup parent.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.LineText;
import com.belnevio.reader.lib.model.PageData;

import java.util.Iterator;
import java.util.List;

public class PageLineUtils {

    public static boolean isOverlapping(RectF first, RectF second) {
        // An empty rect never overlaps, and rects that only touch at an edge are rejected by the
        // two checks below.
        if (!first.isEmpty() && !second.isEmpty()) {
            if (first.top >= second.bottom) {
                return false;
            } else if (first.bottom <= second.top) {
                return false;
            } else {
                // Counts as overlapping only when more than a quarter of the first rect's height overlaps
                float threshold = first.height() / 4.0F;
                boolean overlapsFromBelow = first.top >= second.top && second.bottom > first.top && second.bottom - first.top > threshold;
                boolean overlapsFromAbove = first.top <= second.top && first.bottom > second.top && first.bottom - second.top > threshold;
                return overlapsFromBelow || overlapsFromAbove;
            }
        } else {
            return false;
        }
    }

    public static void removeFromParent(View view) {
        if (view != null) {
            // Only a ViewGroup parent can remove the view; a detached view is left as is.
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }

        }
    }

    public static LineText findFirstParagraphLine(PageData page) {
        if (page == null) {
            return null;
        } else {
            Iterator<AbsLine> iterator = page.getLineList().iterator();

            AbsLine line;
            // Returns the first LineText of type 2 in list order, or null when the page is null or
            // has no such line.
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                line = iterator.next();
            } while (!(line instanceof LineText) || ((LineText) line).getTextType() != 2);

            return (LineText) line;
        }
    }

    /**
     * Same as findFirstParagraphLine, but scans from the end.
     */
    public static LineText findLastParagraphLine(PageData page) {
        if (page == null) {
            return null;
        } else {
            List<AbsLine> lineList = page.getLineList();

            // Walks indices backward so the last matching line is found without scanning the whole
            // list.
            for (int index = lineList.size() - 1; index >= 0; index--) {
                AbsLine line;
                if ((line = lineList.get(index)) instanceof LineText) {
                    LineText text;
                    if ((text = (LineText) line).getTextType() == 2) {
                        return text;
                    }
                }
            }

            return null;
        }
    }
}
