/*
 * Builds on DefaultEventBus. register adds only Listener instances through addListener, and post
 * passes every event to dispatch unchanged.
 */
package unnamed

/**
 * The process-wide event bus. An object registered here receives the posted events of the class its Listener
 * names; an object that is no Listener receives none.
 */
class SharedManager : DefaultEventBus() {
    fun register(receiver: Any) {
        if (receiver is Listener<*>) {
            addListener(receiver)
        }
    }

    fun post(event: Any) {
        dispatch(event)
    }
}
