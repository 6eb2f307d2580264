package com.belnevio.reader.lib.model;

import java.util.List;

import unnamed.ChapterInfo;

/**
 * Pairs chapter info with the raw items parsed for it. T is bounded by the raw AbsRawData type.
 */
public class DataRawResult<T extends AbsRawData> {
    private final ChapterInfo chapterInfoProvider;
    private final List<T> rawTextDataList;

    public DataRawResult(ChapterInfo chapterInfoProvider, List<T> rawTextDataList) {
        this.chapterInfoProvider = chapterInfoProvider;
        this.rawTextDataList = rawTextDataList;
    }

    public ChapterInfo getChapterInfoProvider() {
        return chapterInfoProvider;
    }

    public List<T> getRawTextDataList() {
        return rawTextDataList;
    }
}
