/*
 * Keeps the last seen screenWidthDp of each activity in a synchronized, weak-keyed map. attach
 * records the starting width. refresh stores the current width and requests a new layout of the
 * decor view only when the width differs from the stored one or none was stored. isLargeScreen
 * stands apart and reads only the current configuration.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Large-screen adaptation: remembers each activity's screen width and lays the window out again
 * when a configuration change gives it another width.
 */
public class ActivityDisplayHelper {
    private static final Map<Activity, Integer> screenWidths = Collections.synchronizedMap(new WeakHashMap<Activity, Integer>());

    public static void attach(Activity activity) {
        screenWidths.put(activity, activity.getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Large and extra-large screens, or a smallest width of 600dp and more.
     */
    public static boolean isLargeScreen(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // SCREENLAYOUT_SIZE_MASK keeps just the size bits, so large and extra-large layouts pass
        // the first test. The smallest-width test can pass even on a layout reported as normal.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                || config.smallestScreenWidthDp >= 600;
    }

    public static void refresh(Activity activity) {
        int width = activity.getResources().getConfiguration().screenWidthDp;
        Integer old = screenWidths.put(activity, width);
        // old is unboxed for the comparison. A null old, as when refresh runs without attach, also
        // triggers the layout.
        if (old == null || old != width) {
            activity.getWindow().getDecorView().requestLayout();
        }
    }
}
