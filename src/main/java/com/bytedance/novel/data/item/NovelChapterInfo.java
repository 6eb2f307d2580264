/*
 * Holds one chapter entry as Gson reads it from the server's JSON, each field filled from the key
 * named in its annotation. String fields start as "" and the ints as 0, so a key absent from the
 * answer leaves that default rather than null. Only the item id and the purchase status can be
 * changed after parsing.
 */
package com.bytedance.novel.data.item;

import com.google.gson.annotations.SerializedName;

/**
 * One catalog entry of a book: its ids, title and whether it must be paid for.
 */
public class NovelChapterInfo {
    @SerializedName("item_id")
    private String itemId = "";
    @SerializedName("group_id")
    private String groupId = "";
    @SerializedName("book_id")
    private String bookId = "";
    @SerializedName("title")
    private String title = "";
    // a NeedPlay value
    @SerializedName("need_pay")
    private int needPay;
    // a PurchaseStatus value
    @SerializedName("purchase_status")
    private int purchaseStatus;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public int getNeedPay() {
        return needPay;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }
}
