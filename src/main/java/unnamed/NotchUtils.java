/*
 * Detects a screen cutout and its height, using Build.BRAND to pick a vendor-specific probe.
 * hasNotch runs the detection once per process, when it first gets a non-null context, and caches
 * the result and a pixel height in static fields. getNotchHeight then reads that cache, or the
 * live status-bar height when detection has not run. Every reflective probe catches its own
 * failure and reports no cutout or a zero size instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * Set only after hasNotch has run with a context; notch and notchHeight are meaningful only
     * once this is true.
     */
    private static boolean initialized;
    private static boolean notch;
    private static float notchHeight;
    private static boolean miui;
    private static boolean miuiChecked;

    public static boolean isMiui() {
        // The class probe runs once; a failed lookup is also cached, so the stack trace prints
        // only on the first call.
        if (!miuiChecked) {
            try {
                Class.forName("miui.os.Build");
                miui = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            miuiChecked = true;
            return miui;
        } else {
            return miui;
        }
    }

    public static boolean hasNotch(Context context) {
        // A null context skips detection and returns the cached value, which is false before the
        // first real run.
        if (context != null && !initialized) {
            String brand = Build.BRAND;
            // The status-bar height is the starting value, so a brand with no matching branch
            // keeps it while notch stays false.
            notchHeight = (float) getStatusBarHeight(context);
            // Brand names are compared ignoring case; the first two brands share one probe.
            if (!brand.equalsIgnoreCase("Honor") && !brand.equalsIgnoreCase("huawei")) {
                if (brand.equalsIgnoreCase("Xiaomi")) {
                    notch = hasMiuiNotch();
                    if (notch) {
                        notchHeight = (float) getMiuiNotchHeight(context);
                    }
                } else if (brand.equalsIgnoreCase("OPPO")) {
                    // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
                    notch = hasOppoNotch(context, context.getResources().getConfiguration().orientation == 1);
                } else if (brand.equalsIgnoreCase("vivo")) {
                    // True if either the FtFeature reflection probe or the system-feature check
                    // reports support.
                    notch = isNotchScreen(context);
                }
            } else {
                notch = hasHuaweiNotch(context);
                if (notch) {
                    notchHeight = (float) getHuaweiNotchHeight(context);
                }
            }

            initialized = true;
        }

        return notch;
    }

    private static float pxToDp(Context context, float px) {
        // For example, 84 px at density 3.0 gives 28 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float getNotchHeight(Context context, boolean inDp) {
        if (context == null) {
            return 0.0F;
        } else {
            // Before detection has run, the live status-bar height is measured instead of the
            // cached height.
            return initialized ? (inDp ? pxToDp(context, notchHeight) : notchHeight) : (inDp ? pxToDp(context, (float) getStatusBarHeight(context)) : (float) getStatusBarHeight(context));
        }
    }

    public static boolean isNotchScreen(Context context) {
        return isFtFeatureSupport() || isOppoNotch(context);
    }

    public static boolean isFtFeatureSupport() {
        boolean supported = false;

        try {
            Class featureClass;
            Method method = (featureClass = Class.forName("android.util.FtFeature")).getDeclaredMethod("isFeatureSupport"
                , Integer.TYPE);
            // The receiver is ignored for a static method; a missing class or method, or a null
            // result that fails to unbox, lands in the catch and leaves false.
            supported = (Boolean) method.invoke(featureClass, new Object[]{32});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return supported;
    }

    public static boolean isOppoNotch(Context context) {
        return hasOppoNotch(context, true);
    }

    public static boolean hasOppoNotch(Context context, boolean portrait) {
        try {
            // Any Throwable from the package manager is caught and reported as no cutout.
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                return false;
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean hasNotch = false;

        try {
            Class utilClass;
            Method method = (utilClass = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil"))
                .getMethod("hasNotchInScreen");
            // The receiver is ignored for a static call; if loading or invoking fails, the error
            // is logged and false is returned.
            hasNotch = (Boolean) method.invoke(utilClass);
        } catch (Exception e) {
            Logger.error("isHWConcaveScreen error = %s", new Object[]{e});
        }

        return hasNotch;
    }

    public static int getHuaweiNotchHeight(Context context) {
        // Element 1 of the size array is taken as the height; a failed lookup gives 0 and falls
        // back to 28 dp, which is int(28 * 3.0 + 0.5) = 84 px at density 3.0.
        int height = getHuaweiNotchSize(context)[1];
        if (height <= 0) {
            height = (int) dpToPx(context, 28.0F);
        }

        return height;
    }

    public static float dpToPx(Context context, float dp) {
        // Adding 0.5 makes a later int cast round to the nearest pixel instead of truncating.
        return dp * context.getResources().getDisplayMetrics().density + 0.5F;
    }

    private static int[] getHuaweiNotchSize(Context context) {
        int[] size = new int[]{0, 0};
        if (context == null) {
            return size;
        } else {
            try {
                Class utilClass;
                Method method = (utilClass = context.getClassLoader()
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil")).getMethod("getNotchSize");
                // On failure size stays {0, 0}, which callers treat as no size.
                size = (int[]) method.invoke(utilClass);
            } catch (Exception e) {
                Logger.error("getNotchSize error = %s", new Object[]{e});
            }

            return size;
        }
    }

    public static boolean hasMiuiNotch() {
        boolean hasNotch = false;
        if (isMiui()) {
            try {
                Class propertiesClass;
                Method method = (propertiesClass = Class.forName("android.os.SystemProperties"))
                    .getMethod("get", String.class);
                // Reads a system property through hidden reflection, and only the exact string "1"
                // counts as a cutout.
                hasNotch = "1".equals((String) method.invoke(propertiesClass, "ro.miui.notch"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hasNotch;
    }

    public static int getMiuiNotchHeight(Context context) {
        // Runs the whole property probe again, then uses the same status_bar_height dimen that
        // getStatusBarHeight reads.
        if (!hasMiuiNotch()) {
            return 0;
        } else {
            int identifier = context.getResources().getIdentifier("status_bar_height"
                , "dimen", "android");
            return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
        }
    }

    public static final int getStatusBarHeight(Context context) {
        int height = 0;
        if (context == null) {
            return 0;
        } else {
            // getIdentifier returns 0 when the dimen is not found, so the height stays 0.
            int identifier = context.getResources().getIdentifier("status_bar_height"
                , "dimen", "android");
            if (identifier > 0) {
                height = context.getResources().getDimensionPixelSize(identifier);
            }

            return height;
        }
    }
}
