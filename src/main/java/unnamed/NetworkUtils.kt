/*
 * Network helpers that group header values by name, check connectivity, and decide whether the SDK
 * counts as ready.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import java.util.Locale
import java.util.TreeMap

object NetworkUtils {
    /**
     * Names are lowercased and the map is sorted and case-insensitive, while values keep their
     * input order; e.g. [Set-Cookie:a, set-cookie:b, Date:d] gives {date:[d], set-cookie:[a,b]}.
     */
    fun groupByKey(list: List<NetHeader>): Map<String, List<String>> {
        val resMap = TreeMap<String, MutableList<String>>(String.CASE_INSENSITIVE_ORDER)
        for (i in list.indices) {
            val name = list[i].name.lowercase(Locale.US)
            resMap.getOrPut(name) { ArrayList(2) }.add(list[i].value)
        }
        return resMap
    }

    /**
     * Returns false for a null context, when there is no active network, or when querying the
     * connectivity service throws.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * When the controller is not ready, this falls back to the enableNewAudio setting; any
     * Throwable while reading it yields false.
     */
    fun isReady(): Boolean {
        if (SdkController.isReady()) {
            return true
        }
        return try {
            val audioConfig = SettingsRegistry.audioConfig
            audioConfig.enableNewAudio
        } catch (e: Throwable) {
            false
        }
    }
}
