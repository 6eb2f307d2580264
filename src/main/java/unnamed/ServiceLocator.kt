/*
 * Returns an instance of the type named by the given Class.
 */
package unnamed

interface ServiceLocator {
    fun<T> getService(clazz: Class<T>): T
}
