/*
 * Tracks a reading position as an id plus a page index; the one-argument constructor starts at
 * page 0. reset copies both fields from another instance, so one object can be updated in place
 * instead of replaced.
 */
package com.belnevio.reader.lib.model;

/**
 * 进度数据
 */
public class ProgressData {

    private String id;
    private int pageIndex;

    public ProgressData(String id) {
        this(id, 0);
    }

    public ProgressData(String id, int pageIndex) {
        this.id = id;
        this.pageIndex = pageIndex;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Reads from data directly, so a null argument throws NullPointerException.
     */
    public void reset(ProgressData data) {
        setId(data.getId());
        setPageIndex(data.getPageIndex());
    }

    @Override
    public String toString() {
        return "ProgressData{" +
                "id='" + id + '\'' +
                ", pageIndex=" + pageIndex +
                '}';
    }
}
