/*
 * Declares a static typed lookup that returns null for every type and store provider.
 */
package unnamed;

public class ServiceResolver
{
    public static <T> T resolve(Class<T> type, KeyValueStoreProvider storeProvider) {
        return null;
    }
}
