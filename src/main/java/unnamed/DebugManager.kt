/*
 * Adds a DebugItem to the SDK runtime as a KeyValueEntry.
 */
package unnamed

object DebugManager {
    fun addDebugItem(debugItem: DebugItem) {
        SdkRuntime.getInstance().addDebugItem(debugItem.toEntry())
    }
}
