/*
 * Three synchronous private bridge methods let the purchase page reload the reader through the
 * ReaderClientWrapper. PurchaseWebView creates this object, stores it as the wrapper's jsBridge
 * and registers it on its WebView. Once hasRelease is true, every call answers the error result
 * "reader released" instead of touching the client.
 */
package com.bytedance.novel.service.impl.js

import com.bytedance.sdk.bridge.BridgeContextParam
import com.bytedance.sdk.bridge.BridgeMethod
import com.bytedance.sdk.bridge.BridgeParam
import com.bytedance.sdk.bridge.model.BridgeResult
import com.bytedance.sdk.bridge.model.IBridgeContext
import unnamed.ReaderClientWrapper

/**
 * The reader's bridge for its purchase page: after a purchase the page asks the reader to reload. Once the reader is
 * released ([hasRelease]) the calls do nothing.
 */
class ReaderJSBridge(private val client: ReaderClientWrapper) {
    /**
     * Volatile, so a release flagged on one thread is seen by bridge calls on another.
     */
    @Volatile
    var hasRelease = false

    @BridgeMethod(value = "novel.refreshReader", privilege = "private", sync = "SYNC")
    fun refreshReader(@BridgeContextParam context: IBridgeContext?): BridgeResult {
        return if (hasRelease) released() else client.refreshReader()
    }

    /**
     * "index" is an optional parameter. When it is missing, BridgeRegistry converts it to the
     * default 0, so the reader refreshes at index 0.
     */
    @BridgeMethod(value = "novel.refreshReaderAt", privilege = "private", sync = "SYNC")
    fun refreshReaderAt(@BridgeContextParam context: IBridgeContext?, @BridgeParam(value = "index") index: Int): BridgeResult {
        return if (hasRelease) released() else client.refreshReaderAt(index)
    }

    @BridgeMethod(value = "novel.refreshCurrentChapter", privilege = "private", sync = "SYNC")
    fun refreshCurrentChapter(@BridgeContextParam context: IBridgeContext?): BridgeResult {
        if (hasRelease) {
            return released()
        }
        // This call returns nothing, so the answer is always success once the reader is live.
        client.refreshCurrentChapter()
        return BridgeResult.createSuccessResult()
    }

    private fun released() = BridgeResult.createErrorResult("reader released")
}
