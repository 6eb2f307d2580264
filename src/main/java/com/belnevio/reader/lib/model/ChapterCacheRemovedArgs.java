/*
 * Carries the id of the chapter whose cached data was removed.
 */
package com.belnevio.reader.lib.model;

public class ChapterCacheRemovedArgs {
    public String chapterId;

    public ChapterCacheRemovedArgs(String chapterId) {
        this.chapterId = chapterId;
    }
}
