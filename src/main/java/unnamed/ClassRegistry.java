/*
 * Maps a source class, keyed by its name, to an implementation class, and builds new instances of
 * that implementation through its no-argument constructor.
 */
package unnamed;

import java.util.HashMap;

public class ClassRegistry {
    private static HashMap<String, Class<?>> registry = new HashMap<>();

    /**
     * 注册实现类
     *
     * @param srcClass  源类
     * @param implClass  实现类
     */
    public static <T> void register(Class<T> srcClass, Class<? extends T> implClass) {
        // Registering again for the same source class replaces the earlier implementation.
        registry.put(srcClass.getName(), implClass);
    }

    /**
     * 创建类实例
     *
     * @param srcClass  源类
     */
    public static <T> T create(Class<T> srcClass) {
        Class<?> implClass = registry.get(srcClass.getName());
        if (implClass == null) {
            return null;
        }
        try {
            return (T) implClass.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Null comes back both when nothing is registered and when instantiation fails.
        return null;
    }
}
