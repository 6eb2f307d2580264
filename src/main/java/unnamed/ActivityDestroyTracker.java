/*
 * Records activities in a synchronized, weak-keyed map once markDestroyed has been called for
 * them. isDestroyed answers from that map, and ActivityStack uses it to skip dead entries; null is
 * never recorded or reported.
 */
package unnamed;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which activities have run onDestroy. Weak, so a destroyed activity is not kept alive.
 */
public class ActivityDestroyTracker {
    private static final Map<Activity, Boolean> destroyed = Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());

    public static void markDestroyed(Activity activity) {
        if (activity != null) {
            destroyed.put(activity, Boolean.TRUE);
        }
    }

    public static boolean isDestroyed(Activity activity) {
        return activity != null && destroyed.containsKey(activity);
    }
}
