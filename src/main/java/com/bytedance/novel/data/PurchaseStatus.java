/*
 * Two integer codes, 0 for not paid and 1 for paid, read through getValue.
 */
package com.bytedance.novel.data;

/**
 * Whether a paid chapter has been bought (NovelChapterInfo.purchaseStatus).
 */
public enum PurchaseStatus {
    NOT_PAID(0),
    PAID(1);

    private final int value;

    PurchaseStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
