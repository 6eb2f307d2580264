/*
 * Maps a store name to the SettingsStore that holds its values.
 */
package unnamed;

public interface KeyValueStoreProvider
{
    SettingsStore getStore(String name);
}
