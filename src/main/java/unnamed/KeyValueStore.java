package unnamed;

/**
 * 键值存储接口。
 */
public interface KeyValueStore {

    /**
     * 存字符串。
     *
     * @param key   键
     * @param value 值
     */
    void putString(String key, String value);

    /**
     * 存整数。
     *
     * @param key   键
     * @param value 值
     */
    void putLong(String key, long value);
}
