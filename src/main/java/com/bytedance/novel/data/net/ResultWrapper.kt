/*
 * Parsed envelope around every wrapped answer. code starts at -1, so an answer without a code
 * never counts as succeed, and data is null until it is parsed.
 */
package com.bytedance.novel.data.net

import com.google.gson.annotations.SerializedName

/**
 * The content server's answer envelope: code 0 with data is a success.
 */
class ResultWrapper<T>(
    @SerializedName("code")
    var code: Int = -1,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("log_id")
    var logId: String = "",
    @SerializedName("data")
    var data: T? = null
) {
    val succeed: Boolean
        get() = code == 0 && data != null
}
