/*
 * Pairs a chapter id with the pages produced for it once paging is done. Both are set by the
 * constructor and exposed only through getters.
 */
package com.belnevio.reader.lib.model;

import java.util.List;

public class PagingProcessDoneArgs {

    private String chapterId;
    private List<PageData> pageDataList;

    public PagingProcessDoneArgs(String chapterId, List<PageData> pageDataList) {
        this.chapterId = chapterId;
        this.pageDataList = pageDataList;
    }

    public List<PageData> getPageDataList() {
        return pageDataList;
    }

    public String getChapterId() {
        return chapterId;
    }
}
