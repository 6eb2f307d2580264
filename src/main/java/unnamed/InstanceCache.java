/*
 * Lazily creates and caches one object per Class through a supplied factory.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class InstanceCache
{
    private static final ConcurrentHashMap<Class, Object> instanceCache;
    
    public static <T> T getOrCreate(Class<T> type, InstanceFactory factory) {
        Object instance;
        if ((instance = InstanceCache.instanceCache.get(type)) == null) {
            synchronized (InstanceCache.class) {
                // Re-checks under the class lock so two racing callers cannot both create an
                // instance. A null from the factory is not stored, since the map rejects null
                // values, so the next call tries the factory again.
                if ((instance = InstanceCache.instanceCache.get(type)) == null && (instance = factory.create(type)) != null) {
                    InstanceCache.instanceCache.put(type, instance);
                }
            }
        }
        return (T)instance;
    }
    
    static {
        instanceCache = new ConcurrentHashMap<Class, Object>();
    }
}
