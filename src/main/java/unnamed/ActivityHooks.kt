/*
 * Holds three optional process-wide callbacks on one shared object, which Java reaches through the
 * static instance field. Each is a plain var that callers read when the hook is needed, and they
 * skip it when it is null. Setting a property again replaces the earlier hook.
 */
package unnamed

import android.app.Activity
import android.content.Intent

/**
 * Process-wide hooks for the activity bases. Each one is null (off) until the host sets it.
 */
class ActivityHooks {
    /** Makes the lifecycle observer each activity adds to its own lifecycle. */
    var observerFactory: (() -> Any?)? = null
    /** Sees every getIntent() call and returns the Intent the activity hands out. */
    var intentInterceptor: IntentInterceptor? = null
    /** Told of every permission result after the activity has handled it. */
    var permissionHook: PermissionHook? = null

    interface IntentInterceptor {
        fun intercept(activity: Activity, intent: Intent?): Any?
    }

    interface PermissionHook {
        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    }

    companion object {
        @JvmField
        val instance = ActivityHooks()
    }
}
