/*
 * Gives a bridge call its Activity and a way to send back a BridgeResult.
 */
package com.bytedance.sdk.bridge.model

import android.app.Activity

interface IBridgeContext {
    val activity: Activity
    fun callback(result: BridgeResult)
}
