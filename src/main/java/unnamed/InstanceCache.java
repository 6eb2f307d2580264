package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class InstanceCache
{
    private static final ConcurrentHashMap<Class, Object> instanceCache;
    
    public static <T> T getOrCreate(Class<T> type, InstanceFactory factory) {
        Object create;
        if ((create = InstanceCache.instanceCache.get(type)) == null) {
            synchronized (InstanceCache.class) {
                if ((create = InstanceCache.instanceCache.get(type)) == null && (create = factory.create(type)) != null) {
                    InstanceCache.instanceCache.put(type, create);
                }
            }
        }
        return (T)create;
    }
    
    static {
        instanceCache = new ConcurrentHashMap<Class, Object>();
    }
}
