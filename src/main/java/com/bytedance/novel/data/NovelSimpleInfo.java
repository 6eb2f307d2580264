/*
 * Extends the reader library's BookData: the id, the name and the completion flag go to the base,
 * while the display fields are kept here as strings. The NovelInfo the book came from stays null
 * until setNovelInfo is called.
 */
package com.bytedance.novel.data;

import com.belnevio.reader.lib.model.BookData;
import com.bytedance.novel.data.item.NovelInfo;

/**
 * The reader's book data for a content-server book, with the book info it came from.
 */
public class NovelSimpleInfo extends BookData {
    /**
     * authorName, inShelf and praise are stored exactly as passed, null included, without any
     * check.
     */
    private String authorName;
    private String iconUrl = "";
    // "1" when the book is on the shelf
    private String inShelf;
    private String praise;
    /**
     * iconUrl starts empty and hasTone starts as "0"; neither is a constructor argument, so both
     * change only through their setters.
     */
    private String hasTone = "0";
    private NovelInfo novelInfo;

    public NovelSimpleInfo(String bookId, String bookName, String authorName, String inShelf, String praise) {
        // The five-argument form always marks the book as not completed.
        this(bookId, bookName, authorName, inShelf, praise, false);
    }

    public NovelSimpleInfo(String bookId, String bookName, String authorName, String inShelf, String praise, boolean bookCompleted) {
        // The base receives the id, while the name and completion flag go through its setters.
        super(bookId);
        setBookName(bookName);
        setBookCompleted(bookCompleted);
        this.authorName = authorName;
        this.inShelf = inShelf;
        this.praise = praise;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getInShelf() {
        return inShelf;
    }

    public void setInShelf(String inShelf) {
        this.inShelf = inShelf;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getHasTone() {
        return hasTone;
    }

    public void setHasTone(String hasTone) {
        this.hasTone = hasTone;
    }

    public NovelInfo getNovelInfo() {
        return novelInfo;
    }

    public void setNovelInfo(NovelInfo novelInfo) {
        this.novelInfo = novelInfo;
    }
}
