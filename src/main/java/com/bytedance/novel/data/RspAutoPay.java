package com.bytedance.novel.data;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an auto-pay purchase; code "0" means it was bought.
 */
public class RspAutoPay {
    @SerializedName("code")
    private String code = "";
    @SerializedName("message")
    private String message = "";
    @SerializedName("log_id")
    private String logId = "";

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLogId() {
        return logId;
    }
}
