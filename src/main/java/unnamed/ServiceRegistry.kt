/*
 * Keeps one ManagedService for each getName() value. register replaces and disposes any earlier
 * service with the same name; getService returns the stored service cast to the caller's type, or
 * logs an error and returns null.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * 手写的 ServiceLoader
 */
object ServiceRegistry {

    @Synchronized
    fun register(service: ManagedService) {
        synchronized(services) {
            val name = service.getName()
            val oldService = services[name]
            if (oldService != null) {
                services.remove(name)
                oldService.dispose()
            }
            services[name] = service
        }
    }

    @Synchronized
    fun <T : ManagedService> getService(name: String): T? {
        val service = services[name]
        if (service == null) {
            NovelLogger.instance.logError("Can not found service $name")
            return null
        }
        return service as T
    }

    @Volatile
    private var services = ConcurrentHashMap<String, ManagedService>()

    private var initialized = false

    /**
     * Must stay below services and initialized, because initializers run in textual order and an
     * earlier init would register into an unset map.
     */
    init {
        registerDefaults()
    }

    fun registerDefaults() {
        register(SettingDefaults())
        register(NovelBusinessService())
        initialized = true
    }

}
