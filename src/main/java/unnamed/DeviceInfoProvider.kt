/*
 * Abstract source of user and device identifiers: subclasses supply the abstract getters, the UUID
 * falls back to the device ID, extra info defaults to empty and init does nothing.
 */
package unnamed

import android.content.Context

abstract class DeviceInfoProvider {

    abstract fun getUserId(): String

    abstract fun isLoggedIn(): Boolean

    abstract fun getOpenUdid(): String

    open fun getUuid(): String {
        return getDeviceId()
    }

    abstract fun getDeviceId(): String

    open fun getExtra(): String {
        return ""
    }

    open fun init(ctx: Context) {
    }

}
