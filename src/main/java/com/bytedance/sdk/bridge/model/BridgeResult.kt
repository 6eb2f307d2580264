/*
 * Carries the outcome of a bridge call. The factories fix the code at 1 or 0, and toJSON renders
 * it for the page.
 */
package com.bytedance.sdk.bridge.model

import org.json.JSONObject

/**
 * The answer to a bridge call: code 1 for success, 0 for failure, with its data and message.
 */
class BridgeResult(val code: Int, val data: JSONObject?, val message: String?) {

    fun toJSON(): JSONObject {
        // Null data becomes {} and a null message becomes "", so code, data and msg are always
        // present.
        return JSONObject().put("code", code).put("data", data ?: JSONObject()).put("msg", message ?: "")
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createSuccessResult(data: JSONObject? = null, message: String? = null) = BridgeResult(1, data, message)

        @JvmStatic
        fun createErrorResult(message: String) = BridgeResult(0, null, message)
    }
}
