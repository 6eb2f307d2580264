/*
 * Every method is synchronized on the one shared instance, so reads and writes of the files never
 * overlap.
 */
package com.bytedance.novel.data.storage.v2

import android.content.Context
import unnamed.GsonHolder
import java.io.File

/**
 * Objects saved as JSON files, one per key, in the app's files folder. Before init, get gives
 * null and put does nothing.
 */
class DiskStorage private constructor() {
    private var dir: File? = null

    @Synchronized
    fun init(context: Context) {
        dir = File(context.filesDir, "novel_disk_storage").apply { mkdirs() }
    }

    @Synchronized
    fun <T> get(key: String, cls: Class<T>): T? {
        // The key is the file name, and the whole file is read and parsed with the shared Gson.
        val file = File(dir ?: return null, key)
        if (!file.exists()) {
            return null
        }
        return GsonHolder.getGson().fromJson(file.readText(), cls)
    }

    @Synchronized
    fun put(key: String, value: Any) {
        val file = File(dir ?: return, key)
        // Writes the whole JSON text, replacing whatever an earlier put stored under the key.
        file.writeText(GsonHolder.getGson().toJson(value))
    }

    companion object {
        private val INSTANCE = DiskStorage()

        @JvmStatic
        fun getInstance(): DiskStorage = INSTANCE
    }
}
