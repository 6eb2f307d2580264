/*
 * Gson-mapped chapter detail holding a nested NovelData of book facts, with a PayStatus inside
 * that. Every string and nested object starts with a default, so a reply that leaves a key out
 * still gives non-null strings and objects. freeStatus and saleType are plain ints matching the
 * values of NOVEL_FREE_STATUS and SALE_TYPE, and 0, the value when the key is missing, matches
 * neither.
 */
package com.bytedance.novel.data.item;

import com.google.gson.annotations.SerializedName;

/**
 * A chapter with its text (HTML paragraphs) and the book facts the reader and the ads need.
 */
public class NovelChapterDetailInfo {
    @SerializedName("item_id")
    private String itemId = "";
    @SerializedName("group_id")
    private String groupId = "";
    @SerializedName("title")
    private String title = "";
    @SerializedName("content")
    private String content = "";
    /**
     * Starts as an empty NovelData, whose own defaults then apply when novel_data is absent.
     */
    @SerializedName("novel_data")
    private NovelData novelData = new NovelData();

    public String getItemId() {
        return itemId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public NovelData getNovelData() {
        return novelData;
    }

    public static class NovelData {
        @SerializedName("group_id")
        private String groupId = "";
        @SerializedName("genre")
        private String genre = "";
        @SerializedName("platform")
        private String platform = "";
        // a NOVEL_FREE_STATUS value
        @SerializedName("free_status")
        private int freeStatus;
        // a SALE_TYPE value
        @SerializedName("sale_type")
        private int saleType;
        /**
         * isStory and mIsAdBook are strings defaulting to "0", not booleans, so they are compared
         * as text.
         */
        @SerializedName("is_story")
        private String isStory = "0";
        @SerializedName("is_ad_book")
        private String mIsAdBook = "0";
        // 1 for a VIP book
        @SerializedName("vip_book")
        private int vipBook;
        @SerializedName("word_number")
        private String wordNumber = "";
        /**
         * An absent pay_status leaves a PayStatus whose autoPayStatus is 0.
         */
        @SerializedName("pay_status")
        private PayStatus payStatus = new PayStatus();

        public String getGroupId() {
            return groupId;
        }

        public String getGenre() {
            return genre;
        }

        public String getPlatform() {
            return platform;
        }

        public int getFreeStatus() {
            return freeStatus;
        }

        public int getSaleType() {
            return saleType;
        }

        /**
         * Named like a boolean getter, but it returns the raw string.
         */
        public String isStory() {
            return isStory;
        }

        public String getMIsAdBook() {
            return mIsAdBook;
        }

        public int getVipBook() {
            return vipBook;
        }

        public String getWordNumber() {
            return wordNumber;
        }

        public PayStatus getPayStatus() {
            return payStatus;
        }
    }

    public static class PayStatus {
        // 1 when auto-pay is on for the book
        @SerializedName("auto_pay_status")
        private int autoPayStatus;

        public int getAutoPayStatus() {
            return autoPayStatus;
        }

        /**
         * The only setter in this file, which lets the auto-pay state be changed locally after the
         * chapter has been parsed.
         */
        public void setAutoPayStatus(int autoPayStatus) {
            this.autoPayStatus = autoPayStatus;
        }
    }
}
