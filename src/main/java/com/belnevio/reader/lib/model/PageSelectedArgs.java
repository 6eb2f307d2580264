/*
 * Holds the selected page in a final field that can only be read.
 */
package com.belnevio.reader.lib.model;

/**
 * 页面选中事件
 */
public class PageSelectedArgs {

    private final PageData data;

    public PageSelectedArgs(PageData data) {
        this.data = data;
    }

    public PageData getData() {
        return data;
    }
}
