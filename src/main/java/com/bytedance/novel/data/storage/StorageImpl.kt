/*
 * Delegates to SuperStorage, which creates the instance on first request.
 */
package com.bytedance.novel.data.storage

/**
 * The shared instance of a storage class.
 */
fun <T : BaseStorage<*>> getStorageImpl(cls: Class<T>): T {
    return SuperStorage.INSTANCE.get(cls)
}
