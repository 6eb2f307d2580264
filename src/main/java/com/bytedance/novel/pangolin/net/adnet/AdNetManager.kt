/*
 * Each read of getExecutor or postExecutor builds a new NetExecutor, so no executor state carries
 * over between requests.
 */
package com.bytedance.novel.pangolin.net.adnet

import unnamed.NetExecutor

/**
 * Hands out a new executor for each GET or POST request.
 */
class AdNetManager private constructor() {

    val getExecutor: NetExecutor
        get() = NetExecutor("GET")

    val postExecutor: NetExecutor
        get() = NetExecutor("POST")

    companion object {
        @JvmStatic
        val instance = AdNetManager()
    }
}
