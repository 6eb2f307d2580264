/*
 * Gson-mapped VIP flag together with a timestamp kept only on the client.
 */
package com.bytedance.novel.data;

import com.google.gson.annotations.SerializedName;

/**
 * The user's VIP state; lastUpdateTime is set on the client when the answer arrives.
 */
public class VipInfo {
    // 1 for a VIP user
    @SerializedName("is_vip")
    private int isVip;
    /**
     * transient keeps Gson from reading or writing this field, so it stays 0 until
     * setLastUpdateTime is called.
     */
    private transient long lastUpdateTime;

    public int getIsVip() {
        return isVip;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
