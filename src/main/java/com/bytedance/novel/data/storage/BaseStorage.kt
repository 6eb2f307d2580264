/*
 * Each subclass only fixes the value type, and getStorageImpl hands out one instance of it. The
 * map rejects null, so T is non-null.
 */
package com.bytedance.novel.data.storage

import java.util.concurrent.ConcurrentHashMap

/**
 * An in-memory cache of one kind of content, keyed by id, shared by every reader.
 */
open class BaseStorage<T : Any> {
    private val cache = ConcurrentHashMap<String, T>()

    fun getCache(id: String): T? = cache[id]

    fun putCache(id: String, value: T) {
        cache[id] = value
    }

    fun deleted(id: String) {
        cache.remove(id)
    }

    fun clear() {
        cache.clear()
    }
}
