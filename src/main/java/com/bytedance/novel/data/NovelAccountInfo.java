/*
 * Gson-mapped account amounts; both are primitive ints, so a missing ticket or balance reads as 0.
 */
package com.bytedance.novel.data;

import com.google.gson.annotations.SerializedName;

/**
 * The user's money for chapters: tickets and balance.
 */
public class NovelAccountInfo {
    @SerializedName("ticket")
    private int ticket;
    @SerializedName("balance")
    private int balance;

    public int getTicket() {
        return ticket;
    }

    public int getBalance() {
        return balance;
    }
}
