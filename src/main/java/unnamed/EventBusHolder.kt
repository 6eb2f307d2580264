/*
 * Holds one SharedManager, created on first access and shared by every caller.
 */
package unnamed

object EventBusHolder {
    private val eventBus = SharedManager()

    fun getEventBus() = eventBus
}
