/*
 * Implements KeyValueStore over one SharedPreferences file opened in private mode, named
 * NovelDefault when the given name is null or empty. Every put goes through a single shared editor
 * and applies at once. Getters fall back to the caller's default when preferences are absent.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

class SharedPrefsStore(context: Context, private var prefsName: String?) : KeyValueStore {

    private val preferences: SharedPreferences?
    private val editor: SharedPreferences.Editor?

    override fun getString(key: String, defVal: String): String {
        return preferences?.getString(key, defVal) ?: defVal
    }

    override fun putString(key: String, value: String): Boolean {
        // apply is asynchronous, so the true returned below does not show that the write reached
        // disk.
        editor?.putString(key, value)?.apply()
        return true
    }

    override fun getInt(key: String, defVal: Int): Int {
        return preferences?.getInt(key, defVal) ?: defVal
    }

    override fun putInt(key: String, value: Int): Boolean {
        editor?.putInt(key, value)?.apply()
        return true
    }

    override fun getBoolean(key: String, defVal: Boolean): Boolean {
        return preferences?.getBoolean(key, defVal) ?: defVal
    }

    override fun putBoolean(key: String, value: Boolean): Boolean {
        editor?.putBoolean(key, value)?.apply()
        return true
    }

    override fun getLong(key: String, defVal: Long): Long {
        return preferences?.getLong(key, defVal) ?: defVal
    }

    override fun putLong(key: String, value: Long): Boolean {
        editor?.putLong(key, value)?.apply()
        return true
    }

    override fun commit() {
        // Calls apply, not commit, so it neither blocks nor reports a failure.
        editor?.apply()
    }

    private val warmUpKey = "Empty key"

    init {
        if (TextUtils.isEmpty(prefsName))
            prefsName = "NovelDefault"
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        editor = preferences?.edit()
        // Reads once on a background thread so the preferences file gets loaded there
        TaskService.instance.postToSubThread(Runnable {
            preferences?.getString(warmUpKey, "")
        })
    }
}
