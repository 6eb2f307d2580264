/*
 * Holds one default-configured Gson, built when the object is first accessed and then reused.
 */
package unnamed

import com.google.gson.GsonBuilder

internal object GsonHolder {

    private val gson = GsonBuilder().create()

    fun getGson() = gson
}
