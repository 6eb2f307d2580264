/*
 * The preferences store is opened on the first read of kvEditor and reused after that; init needs
 * no work.
 */
package com.bytedance.novel.data.storage

import unnamed.BaseManager
import unnamed.KeyValueStore
import unnamed.SdkRuntime
import unnamed.SharedPrefsStore

/**
 * A reader's key-value store for small flags.
 */
class StorageManager : BaseManager() {

    val kvEditor: KeyValueStore by lazy {
        SharedPrefsStore(SdkRuntime.getInstance().appContext, "novel_reader_storage")
    }

    override fun init() {
    }
}
