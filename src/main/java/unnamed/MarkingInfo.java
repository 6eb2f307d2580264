/*
 * Mutable state of a text selection: chapter id, selected text and lines, start and end pointers,
 * visible lines, the press point and two y positions. The constructor creates both line lists
 * once, and reset empties and reuses them.
 */
package unnamed;

import com.belnevio.reader.lib.model.BaseMarkingLine;

import java.util.ArrayList;
import java.util.List;

public class MarkingInfo {
    public String chapterId;
    public String selectedText;
    public List<BaseMarkingLine> selectedLines;
    public MarkingPointer startPointer;
    public MarkingPointer endPointer;
    public List<BaseMarkingLine> visibleLines;
    public SelectPointInfo pressInfo;
    public float startY;
    public float endY;

    public MarkingInfo() {
        selectedLines = new ArrayList<>();
        visibleLines = new ArrayList<>();
    }

    /**
     * Pointers and press info become null and both strings become empty rather than null, while
     * startY and endY keep their values.
     */
    public void reset() {
        startPointer = null;
        endPointer = null;
        pressInfo = null;
        selectedLines.clear();
        visibleLines.clear();
        chapterId = "";
        selectedText = "";
    }

    @Override
    public String toString() {
        return "MarkingInfo{" +
                "chapterId='" + chapterId + '\'' +
                ", selectedText='" + selectedText + '\'' +
                ", selectedLines=" + selectedLines +
                ", startPointer=" + startPointer +
                ", endPointer=" + endPointer +
                ", visibleLines=" + visibleLines +
                ", pressInfo=" + pressInfo +
                ", startY=" + startY +
                ", endY=" + endY +
                '}';
    }
}
