/*
 * Pairs a reflected Method with its bridge name, privilege and sync strings. BridgeLifecycle
 * counts every state except DESTROYED as alive, INITIALIZED included.
 */
package unnamed

import android.arch.lifecycle.Lifecycle
import java.lang.reflect.Method

/**
 * A bridge method of a module: its Java method and the values of its BridgeMethod annotation.
 */
class BridgeMethodInfo(val method: Method, val name: String, val privilege: String, val sync: String)

/**
 * The lifecycle a module was registered with; its methods answer while it is not destroyed.
 */
class BridgeLifecycle(val lifecycle: Lifecycle) {
    val isAlive: Boolean
        get() = lifecycle.currentState != Lifecycle.State.DESTROYED
}
