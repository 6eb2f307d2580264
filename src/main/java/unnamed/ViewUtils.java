/*
 * Groups static View helpers; the one here reads the current visibility before writing a new one.
 */
package unnamed;

import android.view.View;

public class ViewUtils {
    /**
     * Null-safe; writes only when the visibility changes.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
