/*
 * Gson-mapped settings of the chapter ad page, with a field-for-field constructor for building the
 * same value in code.
 */
package com.bytedance.novel.ad;

import com.google.gson.annotations.SerializedName;

/**
 * The chapter ad page's settings: how many seconds it holds the reader, and the countdown text (with one %d for
 * the seconds left) and the text once it is done; null texts take the page's defaults.
 */
public class NovelPageAd {
    /**
     * Being a primitive int, a missing force_time reads as 0, while the two text fields stay null.
     */
    @SerializedName("force_time")
    private int forceTime;
    @SerializedName("count_down_txt")
    private String countDownTxt;
    @SerializedName("completed_txt")
    private String completedTxt;

    public NovelPageAd() {
    }

    public NovelPageAd(int forceTime, String countDownTxt, String completedTxt) {
        this.forceTime = forceTime;
        this.countDownTxt = countDownTxt;
        this.completedTxt = completedTxt;
    }

    public int getForceTime() {
        return forceTime;
    }

    public String getCountDownTxt() {
        return countDownTxt;
    }

    public String getCompletedTxt() {
        return completedTxt;
    }
}
