/*
 * Builds an object for a given type; InstanceCache caches only non-null results.
 */
package unnamed;

public interface InstanceFactory
{
    public <T> T create(Class<T> type);
}
