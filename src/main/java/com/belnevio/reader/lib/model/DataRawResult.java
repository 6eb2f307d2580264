/*
 * Result of a raw data fetch: chapter info plus the list of raw text items, both fixed at
 * construction. The list reference is kept exactly as it was given.
 */
package com.belnevio.reader.lib.model;

import java.util.List;

import unnamed.ChapterInfo;

public class DataRawResult<T extends AbsRawData> {
    private final ChapterInfo chapterInfo;
    private final List<T> rawTextDataList;

    public DataRawResult(ChapterInfo chapterInfo, List<T> rawTextDataList) {
        this.chapterInfo = chapterInfo;
        this.rawTextDataList = rawTextDataList;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public List<T> getRawTextDataList() {
        return rawTextDataList;
    }
}
