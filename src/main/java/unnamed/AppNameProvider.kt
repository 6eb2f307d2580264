/*
 * Reads the app's display label from its ApplicationInfo.
 */
package unnamed

import android.content.Context

object AppNameProvider {

    fun getAppName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means no string resource, so nonLocalizedLabel is used.
        return if (stringId == 0) {
            applicationInfo.nonLocalizedLabel.toString()
        } else {
            context.getString(stringId)
        }
    }
}
