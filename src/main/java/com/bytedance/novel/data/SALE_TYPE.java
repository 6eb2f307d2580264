/*
 * Holds a single constant, BOOK, whose integer code is 1.
 */
package com.bytedance.novel.data;

/**
 * How a book is sold (NovelData.saleType).
 */
public enum SALE_TYPE {
    BOOK(1);

    private final int value;

    SALE_TYPE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
