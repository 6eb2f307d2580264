/*
 * Declares a string-keyed store with string and boolean reads, string writes and clear.
 */
package unnamed;

public interface SettingsStore
{
    String getString(String key);
    
    void clear();
    
    void putString(String key, String value);
    
    boolean getBoolean(String key);
}
