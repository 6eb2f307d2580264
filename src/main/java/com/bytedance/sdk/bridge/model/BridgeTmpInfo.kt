/*
 * Holds a subscriber, a mutable active flag that starts true, and an optional lifecycle.
 */
package com.bytedance.sdk.bridge.model

import unnamed.BridgeLifecycle

class BridgeTmpInfo(val subscriber: Any, var isActive: Boolean = true, val lifecycle: BridgeLifecycle? = null)
