/*
 * Maps each status to its integer code; no constant stands for 0 or for any value other than 1 and
 * 2.
 */
package com.bytedance.novel.data;

/**
 * Whether a book is free (NovelData.freeStatus).
 */
public enum NOVEL_FREE_STATUS {
    FREE(1),
    LIMIT_FREE(2);

    private final int value;

    NOVEL_FREE_STATUS(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
