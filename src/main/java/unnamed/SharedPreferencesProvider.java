/*
 * Lets callers supply the SharedPreferences for a context, file name and access mode.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public interface SharedPreferencesProvider
{
    SharedPreferences getSharedPreferences(Context context, String name, int mode);
}
