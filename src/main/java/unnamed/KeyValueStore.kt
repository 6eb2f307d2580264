/*
 * Declares typed get and put for string, int, boolean and long values, where each getter takes a
 * default and each put returns a Boolean, plus a commit.
 */
package unnamed

/**
 * key value store
 */
interface KeyValueStore {

    fun getString(key: String, defVal: String): String

    fun putString(key: String, value: String): Boolean

    fun getInt(key: String, defVal: Int): Int

    fun putInt(key: String, value: Int): Boolean

    fun getBoolean(key: String, defVal: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean): Boolean

    fun getLong(key: String, defVal: Long): Long

    fun putLong(key: String, value: Long): Boolean

    fun commit()
}
