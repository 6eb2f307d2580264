/*
 * Gson-mapped rewarded-ad settings. The no-argument constructor lets Gson build the object, and
 * the two-argument one builds it in code.
 */
package com.bytedance.novel.ad;

import com.google.gson.annotations.SerializedName;

/**
 * The rewarded video offer: the tip shown to the reader (null or empty takes the default) and the ad-free
 * minutes a verified reward gives.
 */
public class NovelExcitingAd {
    @SerializedName("message")
    private String message;
    /**
     * Declared as int, not Integer, so a missing free_duration reads as 0 rather than null.
     */
    @SerializedName("free_duration")
    private int freeDuration;

    public NovelExcitingAd() {
    }

    public NovelExcitingAd(String message, int freeDuration) {
        this.message = message;
        this.freeDuration = freeDuration;
    }

    public String getMessage() {
        return message;
    }

    public int getFreeDuration() {
        return freeDuration;
    }
}
