/*
 * Gives InstanceCache a factory that defers creation to ClassRegistry; getService returns whatever
 * the cache yields for the type.
 */
package unnamed

/**
 * Looks up the implementation registered for a type in ClassRegistry; one instance per type, null when none is
 * registered.
 */
object ServiceManager {
    private val factory = object : InstanceFactory {
        override fun <T> create(type: Class<T>): T? = ClassRegistry.create(type)
    }

    @JvmStatic
    fun <T> getService(type: Class<T>): T? = InstanceCache.getOrCreate(type, factory)
}
