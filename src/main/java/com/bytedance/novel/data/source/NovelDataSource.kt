/*
 * Keeps the default apart from the keyed map, so a null or empty key always gives the default, and
 * a source stored under "" is never returned.
 */
package com.bytedance.novel.data.source

import java.util.concurrent.ConcurrentHashMap

/**
 * Data sources by key. An empty key means the default source.
 */
object NovelDataSource {
    private val sources = ConcurrentHashMap<String, DataSource>()
    private var defaultSource: DataSource? = null

    /**
     * Replaces any earlier default.
     */
    fun setDefaultSource(source: DataSource) {
        defaultSource = source
    }

    /**
     * A null source removes the one under the key.
     */
    fun setDataSource(source: DataSource?, key: String) {
        if (source == null) {
            sources.remove(key)
        } else {
            sources[key] = source
        }
    }

    fun getDataSource(key: String?): DataSource? {
        return if (key.isNullOrEmpty()) defaultSource else sources[key]
    }
}
