/*
 * Holds an immutable key and value, which ReaderDao writes into the key and value columns.
 */
package unnamed;

/**
 * One row of the reader database: a value under a key.
 */
public class ReaderRecord {
    private final String key;
    private final String value;

    public ReaderRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
