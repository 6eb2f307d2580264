/*
 * Input to a line parser: the reader client, the chapter id and that chapter's raw text items, all
 * final. The list is held as given and typed by the raw data subclass, so the parser gets its
 * items without casting.
 */
package com.belnevio.reader.lib.model;

import java.util.List;

import unnamed.ReaderClient;

public class LineParserArgs<T extends AbsRawData> {
    private final ReaderClient readerClient;
    private final String chapterId;
    private final List<T> rawTextDataList;

    public LineParserArgs(ReaderClient readerClient, String chapterId, List<T> rawTextDataList) {
        this.readerClient = readerClient;
        this.chapterId = chapterId;
        this.rawTextDataList = rawTextDataList;
    }

    public List<T> getRawTextDataList() {
        return rawTextDataList;
    }

    public ReaderClient getReaderClient() {
        return readerClient;
    }

    public String getChapterId() {
        return chapterId;
    }
}
