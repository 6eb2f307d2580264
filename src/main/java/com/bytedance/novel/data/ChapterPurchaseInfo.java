package com.bytedance.novel.data;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a chapter's pre-pay query: what the chapter costs.
 */
public class ChapterPurchaseInfo {
    @SerializedName("code")
    private int code = -1;
    @SerializedName("message")
    private String message = "";
    @SerializedName("data")
    private Data data = new Data();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("book_id")
        private String bookId = "";
        @SerializedName("item_id")
        private String itemId = "";
        @SerializedName("discount_price")
        private int discountPrice;

        public String getBookId() {
            return bookId;
        }

        public String getItemId() {
            return itemId;
        }

        public int getDiscountPrice() {
            return discountPrice;
        }
    }
}
