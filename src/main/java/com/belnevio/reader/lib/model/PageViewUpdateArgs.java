/*
 * Bundles the PageViewLayout, the PageData and the ReaderClient used when a page is drawn into
 * that layout. All three are final and set once in the constructor.
 */
package com.belnevio.reader.lib.model;

import com.belnevio.reader.lib.widget.PageViewLayout;

import unnamed.ReaderClient;

/**
 * PageData 渲染到 PageViewLayout 时的参数
 */
public class PageViewUpdateArgs {

    private final PageViewLayout viewLayout;
    private final PageData data;
    private final ReaderClient client;

    public PageViewUpdateArgs(PageViewLayout viewLayout, PageData data, ReaderClient client) {
        this.viewLayout = viewLayout;
        this.data = data;
        this.client = client;
    }

    public PageData getData() {
        return data;
    }

    public PageViewLayout getViewLayout() {
        return viewLayout;
    }

    public ReaderClient getReaderClient() {
        return client;
    }
}
