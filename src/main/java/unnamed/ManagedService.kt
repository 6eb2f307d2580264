/*
 * A service that ServiceRegistry stores by its name and disposes when replaced.
 */
package unnamed

interface ManagedService {

    fun getName(): String

    fun dispose()
}
