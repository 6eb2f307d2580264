package unnamed;

public interface KeyValueStoreProvider
{
    KeyValueStore2 getStore(String name);
}
