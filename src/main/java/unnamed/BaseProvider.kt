/*
 * Base class whose provider() gives no FlowListener unless a subclass overrides it.
 */
package unnamed

abstract class BaseProvider {
    open fun provider(): FlowListener? {
        return null
    }
}
