/*
 * UNDEFINE holds -1, outside the 0 to 2 range of the other codes, and getValue gives each
 * constant's integer code.
 */
package com.bytedance.novel.data;

/**
 * Whether a chapter must be paid for (NovelChapterInfo.needPay).
 */
public enum NeedPlay {
    UNDEFINE(-1),
    FREE(0),
    PAY(1),
    LIMIT_FREE(2);

    private final int value;

    NeedPlay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
