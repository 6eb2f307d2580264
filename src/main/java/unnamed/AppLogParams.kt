/*
 * Answers identity queries by asking SignIn and AppLogInitializer on each call. getOpenUdid always
 * returns an empty string.
 */
package unnamed

/**
 * Device and user ids: the device id is the analytics SDK's; the user is the sign-in service's (none until one signs in).
 */
class AppLogParams : DeviceInfoProvider() {
    override fun getUserId(): String = SignIn.userId

    override fun isLoggedIn(): Boolean = SignIn.isSignedIn()

    override fun getOpenUdid(): String = ""

    override fun getDeviceId(): String = AppLogInitializer.getDeviceId()
}
