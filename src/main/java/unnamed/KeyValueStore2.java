package unnamed;

public interface KeyValueStore2
{
    String getString(String key);
    
    void clear();
    
    void putString(String key, String value);
    
    boolean getBoolean(String key);
}
