/*
 * Gives ImmersedStatusBarHelper the status bar height and answers its vendor checks. Both checks
 * always return false, and the height comes entirely from NotchUtils.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;

/**
 * Status bar helpers for ImmersedStatusBarHelper. The stock system needs no vendor-specific
 * handling, so those checks are false and the extra light-mode call does nothing.
 */
public class StatusBarUtils {
    /**
     * Passes the activity straight to NotchUtils.getStatusBarHeight and returns its result
     * unchanged.
     */
    public static int getStatusBarHeight(Activity activity) {
        return NotchUtils.getStatusBarHeight(activity);
    }

    /**
     * True on vendor systems that draw a transparent status bar below API 23.
     */
    public static boolean isTransparentStatusBarSupported() {
        return false;
    }

    /**
     * True on vendor systems that need their own call to switch the status bar text colour.
     */
    public static boolean needsExtraLightModeHandling() {
        return false;
    }

    public static void setExtraLightMode(boolean lightStyle, Window window) {
    }
}
