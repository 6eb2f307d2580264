/*
 * Maps the book info answer's JSON onto fields by their annotated keys. Flags come as strings, "0"
 * or "1", not as booleans, and start at "0", so a flag missing from the answer reads as off. The
 * other strings start at "" and the item list starts empty, so absent keys never leave them null.
 * Only has_history is a real boolean, and it is false when absent.
 */
package com.bytedance.novel.data.item;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Book info as the content server sends it (the data of a book info answer).
 */
public class NovelInfo {
    @SerializedName("book_id")
    private String bookId = "";
    @SerializedName("book_name")
    private String bookName = "";
    @SerializedName("author")
    private String author = "";
    @SerializedName("thumb_url")
    private String thumbUrl = "";
    // "1" when the book is on the shelf
    @SerializedName("in_bookshelf")
    private String inBookShelf = "0";
    @SerializedName("is_praise_book")
    private String mIsPraiseBook = "0";
    @SerializedName("has_tone")
    private String hasTone = "0";
    // "0" while the book is still being written
    @SerializedName("creation_status")
    private String creationStatus = "";
    @SerializedName("genre")
    private String genre = "";
    @SerializedName("is_ad_book")
    private String mIsAdBook = "0";
    @SerializedName("read_count")
    private String readCount = "";
    @SerializedName("word_number")
    private String wordNumber = "";
    // JSON array text of {"Name", "category_schema_url"} entries
    @SerializedName("category_schema")
    private String categoryInfos = "";
    /**
     * The field cannot be named abstract, which is a Java keyword; getAbstract keeps the JSON name
     * for callers.
     */
    @SerializedName("abstract")
    private String abstractText = "";
    @SerializedName("score")
    private String score = "";
    @SerializedName("has_history")
    private boolean hasHistory;
    @SerializedName("item_list")
    private ArrayList<String> chapterList = new ArrayList<>();
    // the book's ad settings (banner hold time, chapter ad page, rewarded video offer); null when absent
    @SerializedName("ad_config")
    private com.bytedance.novel.ad.AdConfig adConfig;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getInBookShelf() {
        return inBookShelf;
    }

    public String getMIsPraiseBook() {
        return mIsPraiseBook;
    }

    public String getHasTone() {
        return hasTone;
    }

    public String getCreationStatus() {
        return creationStatus;
    }

    public String getGenre() {
        return genre;
    }

    public String getMIsAdBook() {
        return mIsAdBook;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getWordNumber() {
        return wordNumber;
    }

    /**
     * Gives the text as received, so a caller must parse it itself and must handle the empty
     * default when the key was absent.
     */
    public String getCategoryInfos() {
        return categoryInfos;
    }

    public String getAbstract() {
        return abstractText;
    }

    public String getScore() {
        return score;
    }

    public boolean getHasHistory() {
        return hasHistory;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes this info too.
     */
    public ArrayList<String> getChapterList() {
        return chapterList;
    }

    public com.bytedance.novel.ad.AdConfig getAdConfig() {
        return adConfig;
    }
}
