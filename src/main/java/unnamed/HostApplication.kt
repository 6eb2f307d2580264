/*
 * Extends SdkRuntime so that the runtime singleton also carries a DialogToast. instance casts
 * SdkRuntime.getInstance() and is null for any other type.
 */
package unnamed

import android.content.Context

abstract class HostApplication : SdkRuntime() {

    companion object {
        @JvmStatic
        val instance: HostApplication?
            get() = findInstance()

        fun findInstance(): HostApplication? {
            val application = SdkRuntime.getInstance()
            return if (application is HostApplication) {
                application
            } else null
        }
    }

    var dialogHelper: DialogToast? = null
        private set

    override fun initialize(app: Context) {
        super.initialize(app)
        // dialogHelper stays null until initialize runs, and subclasses can supply another helper
        // by overriding createDialogHelper.
        dialogHelper = createDialogHelper()
    }


    open fun createDialogHelper(): DialogToast {
        return AndroidDialogHelper(appContext)
    }

}
