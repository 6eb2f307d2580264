/*
 * Declares an empty abstract base type that implements ManagedService.
 */
package unnamed

abstract class AbstractTipsComponent : ManagedService {
}
