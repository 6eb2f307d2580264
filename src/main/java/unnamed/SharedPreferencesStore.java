/*
 * Wraps a SharedPreferences file and writes single string or long values, each through its own
 * editor committed with apply, which updates memory at once and writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStore {
    private final SharedPreferences prefs;

    public SharedPreferencesStore(Context context, String fileName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public SharedPreferencesStore(SharedPreferences sp) {
        this.prefs = sp;
    }
    public void putString(String key, String value) {
        prefs.edit().putString(key,value).apply();
    }

    public void putLong(String key, long value) {
            prefs.edit().putLong(key,value).apply();
    }

}
