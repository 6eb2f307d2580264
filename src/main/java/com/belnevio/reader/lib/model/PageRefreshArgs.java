/*
 * Carries the page to refresh in a public, mutable field.
 */
package com.belnevio.reader.lib.model;

public class PageRefreshArgs {

    public PageData pageData;

    public PageRefreshArgs(PageData pageData) {
        this.pageData = pageData;
    }
}
