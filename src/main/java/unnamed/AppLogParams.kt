package unnamed

/**
 * Device and user ids: the device id is the analytics SDK's; no user is signed in.
 */
class AppLogParams : DeviceInfoProvider() {
    override fun getUserId(): String = ""

    override fun isLoggedIn(): Boolean = false

    override fun getOpenUdid(): String = ""

    override fun getDeviceId(): String = AppLogInitializer.getDeviceId()
}
