/*
 * Maps a key and its value to one resulting string.
 */
package unnamed;

public interface KeyValueMapper {
    String map(String key, String value);
}
