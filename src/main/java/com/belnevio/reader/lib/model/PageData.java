/*
 * Models one page of a chapter: its lines, its position indexes, free-form tags and a three-slot
 * block array. getMeasuredHeight caches the sum of each line's totalHeight and recomputes it only
 * when the line count differs from the last count seen. The tags IS_ORIGINAL_PAGE and
 * IS_ORIGINAL_LAST_PAGE are read as Boolean flags. isOperationBlocked consults the block array,
 * where slot 0 blocks every type.
 */
package com.belnevio.reader.lib.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import unnamed.Logger;

public class PageData implements Serializable {
    /**
     * A shared page with index 0 and no lines.
     */
    public static final PageData EMPTY = new PageData(0, Collections.<AbsLine>emptyList());
    public static final String IS_ORIGINAL_PAGE = "is_original_page";
    public static final String IS_ORIGINAL_LAST_PAGE = "is_original_last_page";

    private String chapterId;
    private int index;
    private String name;
    private List<AbsLine> lineList;
    private int count;

    /**
     * Starts with capacity 0 and holds any values keyed by string, including the two flag keys
     * above.
     */
    private final HashMap<String, Object> tagMap = new HashMap<>(0);

    /**
     * The line count seen at the last height calculation. It starts at 0, so a page with no lines
     * never recalculates and reports a height of 0.
     */
    private int lineCount;
    private float measuredHeight;

    /**
     * Both original-paging values stay -1 until they are set.
     */
    private int originalPageCount = -1;
    private int originalIndex = -1;

    /**
     * All slots are false by default, so nothing is blocked until setBlockArray replaces the
     * array.
     */
    private boolean[] blockArray = new boolean[3];

    public String getChapterId() {
        return chapterId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOriginalIndex(int originalIndex) {
        this.originalIndex = originalIndex;
    }

    public int getOriginalIndex() {
        return originalIndex;
    }

    public int getOriginalPageCount() {
        return originalPageCount;
    }

    public void setOriginalPageCount(int originalPageCount) {
        this.originalPageCount = originalPageCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never returns null: a null line list reads as an empty, immutable list.
     */
    public List<AbsLine> getLineList() {
        return this.lineList == null ? Collections.<AbsLine>emptyList() : this.lineList;
    }

    public PageData(int index, List<AbsLine> lineList) {
        this.index = index;
        this.lineList = lineList;
    }

    public PageData(String chapterId, int index, String name, List<AbsLine> lineList) {
        this.chapterId = chapterId;
        this.index = index;
        this.name = name;
        this.lineList = lineList;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private void calculatePageHeight() {
        // A null list leaves measuredHeight at its previous value.
        if (lineList == null) {
            return;
        }
        measuredHeight = 0;
        for (AbsLine line : lineList) {
            measuredHeight += line.totalHeight();
        }
    }

    public void setTag(String key, Object value) {
        tagMap.put(key, value);
    }

    public Object getTag(String key) {
        return tagMap.get(key);
    }

    public float getMeasuredHeight() {
        int lineCount = getLineList().size();
        // Recalculation depends on the line count alone. If a line's height changes but the count
        // stays the same, the old sum is returned.
        if (this.lineCount != lineCount) {
            calculatePageHeight();
            this.lineCount = lineCount;
        }
        return measuredHeight;
    }

    public boolean isOriginalPage() {
        // A missing tag reads as false; a tag that is not a Boolean throws ClassCastException.
        return getTag(IS_ORIGINAL_PAGE) != null && (boolean) getTag(IS_ORIGINAL_PAGE);
    }

    public boolean isOriginalLastPage() {
        return getTag(IS_ORIGINAL_LAST_PAGE) != null && (boolean) getTag(IS_ORIGINAL_LAST_PAGE);
    }

    public boolean isReady() {
        return true;
    }

    public boolean shouldBeKeepInProgress() {
        return true;
    }

    /**
     * 判断某一项操作是否被屏蔽
     */
    public boolean isOperationBlocked(int pageDataType) {
        // pageDataType is 1-based: values 1 to 3 index the array, and any other value throws
        // ArrayIndexOutOfBoundsException. If slot 0 is set, every type is blocked.
        return blockArray[0] || blockArray[pageDataType - 1];
    }

    /**
     * 设置屏蔽数组
     *
     * @param blockArray 屏蔽数组
     */
    public void setBlockArray(boolean[] blockArray) {
        // An array of another length is logged and ignored, and the old array is kept. A matching
        // array is stored itself rather than copied, so later writes by the caller take effect.
        if (blockArray.length != this.blockArray.length) {
            Logger.error("size not match.");
            return;
        }
        this.blockArray = blockArray;
    }

    @Override
    public String toString() {
        return "PageData{" +
                "this=" + super.toString() +
                ", chapterId='" + chapterId + '\'' +
                ", index=" + index +
                ", name='" + name + '\'' +
                ", lineList=" + lineList +
                ", count=" + count +
                ", tagMap=" + tagMap +
                ", lineCount=" + lineCount +
                ", measuredHeight=" + measuredHeight +
                ", originalPageCount=" + originalPageCount +
                ", originalIndex=" + originalIndex +
                '}';
    }

    public AbsLine getFinalLine() {
        if (lineList == null || lineList.isEmpty()) {
            return null;
        }
        // A LinkedList is read with getLast so the list is not walked by index.
        if (lineList instanceof LinkedList) {
            return ((LinkedList<AbsLine>) lineList).getLast();
        }
        return lineList.get(lineList.size() - 1);
    }
}
