/*
 * Keeps weak references to activities in creation order: onActivityCreated appends an entry and
 * onActivityDestroyed removes it, once register has attached the single callbacks object. Every
 * access to the list holds the ActivityStack class lock, which the static synchronized
 * getPreviousActivity shares with the synchronized blocks in the callbacks. getPreviousActivity
 * walks backwards from the given activity. It skips entries whose activity was collected, is
 * finishing, or is marked by ActivityDestroyTracker.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in the order they were created, fed by the Application's lifecycle
 * callbacks once register has run.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();
    private static final ActivityStack callbacks = new ActivityStack();

    public static void register(Application application) {
        // Only created and destroyed events change the list; the other callbacks are empty.
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * The nearest activity created before the given one that is neither finishing nor destroyed,
     * or null.
     */
    public static synchronized Activity getPreviousActivity(Activity activity) {
        // An activity missing from the list gives -1, so the loop starts at -2, does not run, and
        // the method returns null.
        int index = indexOf(activity);
        for (int at = index - 1; at >= 0; at--) {
            Activity previous = activities.get(at).get();
            if (previous != null && !previous.isFinishing() && !ActivityDestroyTracker.isDestroyed(previous)) {
                return previous;
            }
        }
        return null;
    }

    private static int indexOf(Activity activity) {
        // Searches from the newest end and compares by identity, so only that exact instance
        // matches. A cleared reference never equals a non-null activity.
        for (int at = activities.size() - 1; at >= 0; at--) {
            if (activities.get(at).get() == activity) {
                return at;
            }
        }
        return -1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ActivityStack.class) {
            activities.add(new WeakReference<>(activity));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityStack.class) {
            int index = indexOf(activity);
            if (index >= 0) {
                // Removes by index, so only the entry found for this activity goes. Entries
                // cleared by the collector stay until nothing else is done with them.
                activities.remove(index);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
