/*
 * Carries the removed page in a public, mutable field.
 */
package com.belnevio.reader.lib.model;

public class PageDataRemovedArgs {

    public PageData removedPageData;

    public PageDataRemovedArgs(PageData removedPageData) {
        this.removedPageData = removedPageData;
    }
}
