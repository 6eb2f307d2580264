/*
 * get creates each storage once, on first request, and later calls return that instance, so all
 * readers share one cache per class.
 */
package com.bytedance.novel.data.storage;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds one instance of each storage class, and the reader client attached last.
 */
public class SuperStorage {
    public static final SuperStorage INSTANCE = new SuperStorage();

    private final HashMap<Class<?>, BaseStorage<?>> storages = new HashMap<>();
    /**
     * The reference is weak, so it never keeps the client alive. getClient gives null before
     * attachClient is called or once the client is collected.
     */
    private WeakReference<Object> client = new WeakReference<>(null);

    private SuperStorage() {
    }

    public void attachClient(Object client) {
        this.client = new WeakReference<>(client);
    }

    public Object getClient() {
        return client.get();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseStorage<?>> T get(Class<T> cls) {
        BaseStorage<?> storage = storages.get(cls);
        if (storage == null) {
            // A class without an accessible no-arg constructor fails here, and nothing is stored.
            try {
                storage = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no storage " + cls.getName(), e);
            }
            storages.put(cls, storage);
        }
        return (T) storage;
    }
}
