/*
 * Lets a host supply the bridge config, which may be null, and receive tagged error reports.
 */
package com.bytedance.sdk.bridge.api

import com.bytedance.sdk.bridge.BridgeConfig

/**
 * What a host may give the bridge: its config and an error sink.
 */
interface BridgeService {
    fun initBridgeConfig(): BridgeConfig?

    fun reportErrorInfo(tag: String, message: String)
}
