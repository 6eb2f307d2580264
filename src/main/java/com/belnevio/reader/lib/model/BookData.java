/*
 * Holds one book's identity and the few details the reader shows; the id is fixed at construction,
 * the name and completed flag can be set later, and type has only a getter here, so it is set from
 * a subclass or this package.
 */
package com.belnevio.reader.lib.model;

/**
 * The book a reader session shows: its id, name, whether it is completed, and its type.
 */
public class BookData {
    private final String bookId;
    private String bookName;
    private boolean bookCompleted;
    /**
     * Sent to the statistics reporter as the current status when a ReaderClient is built.
     */
    protected int type;

    public BookData(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public boolean isBookCompleted() {
        return bookCompleted;
    }

    public void setBookCompleted(boolean bookCompleted) {
        this.bookCompleted = bookCompleted;
    }

    public int getType() {
        return type;
    }
}
