/*
 * Carries the PageData that a frame reset refers to.
 */
package com.belnevio.reader.lib.model;

public class FrameResetArgs {
    private final PageData pageData;

    public FrameResetArgs(PageData pageData) {
        this.pageData = pageData;
    }

    public PageData getPageData() {
        return pageData;
    }
}
