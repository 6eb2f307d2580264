/*
 * Event payload for the end of original paging of one chapter. It holds the chapter id and its
 * original pages, both set at construction and read back through getters.
 */
package com.belnevio.reader.lib.model;

import java.util.List;

/**
 * 原始分页完成事件
 */
public class OriginalPagingEndArgs {

    private String chapterId;
    private List<PageData> originalPages;

    public OriginalPagingEndArgs(String chapterId, List<PageData> originalPages) {
        this.chapterId = chapterId;
        this.originalPages = originalPages;
    }

    public String getChapterId() {
        return chapterId;
    }

    public List<PageData> getOriginalPages() {
        return originalPages;
    }
}
