/*
 * Gson-mapped holder of a book's three ad settings, each read from its own JSON key; a key that is
 * missing leaves its getter returning null. The two tag constants are plain strings, kept apart
 * from the parsed data.
 */
package com.bytedance.novel.ad;

import com.google.gson.annotations.SerializedName;

/**
 * A book's ad settings as the content server sends them (the ad_config of a book's info), and the tags that
 * tell the pre-chapter ads from the mid-chapter ones.
 */
public class AdConfig {
    public static final String PRE_AD_TAG = "pre_ad";
    public static final String MID_AD_TAG = "mid_ad";

    @SerializedName("banner_ad")
    private BannerAd bannerAd;
    @SerializedName("page_ad")
    private NovelPageAd pageAd;
    @SerializedName("exciting_ad")
    private NovelExcitingAd excitingAd;

    public BannerAd getBannerAd() {
        return bannerAd;
    }

    public NovelPageAd getPageAd() {
        return pageAd;
    }

    public NovelExcitingAd getExcitingAd() {
        return excitingAd;
    }

    public static class BannerAd {
        // seconds a banner stays before the next one is asked for; null when the server leaves it out
        @SerializedName("hold_on_time")
        private Integer holdOnTime;

        /**
         * Boxed, so an absent hold_on_time stays null rather than 0; callers must check it before
         * unboxing.
         */
        public Integer getHoldOnTime() {
            return holdOnTime;
        }
    }
}
