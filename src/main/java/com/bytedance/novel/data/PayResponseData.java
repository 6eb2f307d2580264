/*
 * Gson-mapped base of the pay answers, whose code, message and log id start as empty strings, so a
 * missing key reads as empty rather than null.
 */
package com.bytedance.novel.data;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to setting auto-pay; code "0" means it was set.
 */
public class PayResponseData {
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
