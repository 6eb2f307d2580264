/*
 * Payload for a chapter change. Book, chapter and page index are fixed at construction, while
 * source stays 0 unless setSource changes it.
 */
package com.belnevio.reader.lib.model;

public class ChapterChangedArgs {
    private final String bookId;
    private final String chapterId;
    private final int pageIndex;
    /**
     * The only mutable field of this payload.
     */
    private int source = 0;

    public ChapterChangedArgs(String bookId, String chapterId, int pageIndex) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }

    public String getBookId() {
        return bookId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source){
        this.source = source;
    }

    @Override
    public String toString() {
        // Ids are printed inside quotes, so a null id shows as 'null'.
        return "ChapterChangedArgs{" +
                "bookId='" + bookId + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", pageIndex=" + pageIndex +
                ", source=" + source +
                '}';
    }
}
