/*
 * Holds a subscriber with its BridgeMethodInfo, a mutable active flag that starts true, and an
 * optional lifecycle.
 */
package com.bytedance.sdk.bridge.model

import unnamed.BridgeLifecycle
import unnamed.BridgeMethodInfo

class BridgeInfo(
    val subscriber: Any,
    val bridgeMethodInfo: BridgeMethodInfo,
    var isActive: Boolean = true,
    val lifecycle: BridgeLifecycle? = null
)
