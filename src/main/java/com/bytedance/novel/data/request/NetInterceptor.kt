/*
 * Registers paths in a concurrent map; registering the same path again replaces its key, so the
 * last call wins.
 */
package com.bytedance.novel.data.request

import java.util.concurrent.ConcurrentHashMap

/**
 * Request paths that are monitored, each with the key its reports go under.
 */
object NetInterceptor {
    private val monitoredPaths = ConcurrentHashMap<String, String>()

    fun monitorReq(path: String, key: String) {
        monitoredPaths[path] = key
    }
}
