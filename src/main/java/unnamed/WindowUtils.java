/*
 * Static helpers for the reader's windows and views: cached date formatting, system bar colours
 * and immersive flags, and screen brightness as a 0..100 value. It also covers dp, px and sp
 * conversion, local broadcasts, and guarded cleanup of dialogs, bitmaps and Releasable objects.
 * The bar helpers act only on API levels that support the calls and otherwise do nothing. The
 * format cache is the one piece of shared state. Both methods that touch it are static
 * synchronized, so they share the class lock.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class WindowUtils {

    /**
     * One DateFormat per pattern, created on first use with the default locale at that moment and
     * reused afterwards. A DateFormat is not thread-safe, so formatDate formats under the class lock.
     */
    private static final HashMap<String, DateFormat> formatCache = new HashMap<String, DateFormat>();

    public synchronized static String formatDate(Date date, String pattern) {
        // The lock taken here covers both the cache lookup and the format call on the shared
        // instance.
        return getDateFormat(pattern).format(date);
    }

    public static void setupImmersiveWindow(Window window, boolean enableLightStatusBarDarkText) {
        if (window == null) {
            return;
        }
        // Must come before setLightStatusBar. setFullScreen replaces all system UI visibility
        // flags, while setLightStatusBar reads them and changes one bit, so the reverse order
        // would lose the light flag.
        setFullScreen(window);
        //设置底部工具栏
        setNavigationBarColor(window, Color.BLACK, 200);
        //白色背景时状态栏文字反色
        setLightStatusBar(window, enableLightStatusBarDarkText);
    }


    private synchronized static DateFormat getDateFormat(String pattern) {
        DateFormat format = formatCache.get(pattern);
        if (format == null) {
            // The locale is captured when the pattern is first used. Later changes to the default
            // locale don't affect a cached pattern.
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            formatCache.put(pattern, format);
        }
        return format;
    }


    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context.getClass().getSimpleName().contains(ContextThemeWrapper.class.getSimpleName()) && context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return getActivity(contextWrapper.getBaseContext());
        } else {
            return null;
        }
    }

    /**
     * 获取当前activity的亮度
     */
    public static int getScreenBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A window override in 0..1 maps straight to a percentage, for example 0.42 becomes 42. A
        // negative value means no override, so the system setting is read instead.
        if (brightness >= 0.0f && brightness <= 1.0f) {
            return (int) (brightness * 100);
        }
        int screenBrightness = 0;
        try {
            // If the setting can't be read, the value stays 0 and the result is 0.
            screenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Resources resources = Resources.getSystem();
        int maxScreenBrightness = resources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        int systemBrightnessMaximum;
        // getIdentifier returns 0 when the resource isn't found, and 255 is assumed in that case.
        if (maxScreenBrightness != 0) {
            systemBrightnessMaximum = resources.getInteger(maxScreenBrightness);
        } else {
            systemBrightnessMaximum = 255;
        }
        // Example: 128 with a maximum of 255 gives 50.19, truncated to 50.
        return (int) (screenBrightness * 1.0f / systemBrightnessMaximum * 100);
    }

    public static void setScreenBrightness(int screenBrightness, Activity activity) {
        // Takes a percentage. Negative input becomes 0, and 0..100 maps to a window override of
        // 0.0..1.0.
        if (screenBrightness <= 0) {
            screenBrightness = 0;
        }
        if (activity != null && activity.getWindow() != null) {
            final Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = screenBrightness / 100.0f;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param window：设置目标Window
     * @param color：状态栏颜色
     */
    public static void setStatusBarColor(Window window, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the system bar backgrounds, and translucent status must be
            // cleared, before the colour set below shows.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(withAlpha(color, alpha));
        }
    }

    /**
     * 设置底部导航栏颜色
     *
     * @param window：设置目标Window
     * @param color：导航栏颜色
     */
    public static void setNavigationBarColor(Window window, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(withAlpha(color, alpha));
        }
    }


    @SuppressLint("InlinedApi")
    public static void setLightStatusBar(Window window, boolean hasLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int originSystemUiVisibility = decorView.getSystemUiVisibility();
            if (hasLightStatusBar) {
                // Only the light status bar bit changes. All other visibility flags are kept.
                originSystemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                originSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(originSystemUiVisibility);
        }
    }

    private static int withAlpha(int color, int alpha) {
        int alphaCorrected = alpha;
        // Clamps alpha to 0..255, for example 300 becomes 255. The colour's own alpha is replaced,
        // not combined.
        if (alpha < 0) alphaCorrected = 0;
        else if (alpha > 255) alphaCorrected = 255;

        return Color.argb(alphaCorrected, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int applyAlpha(int color, float alphaFactor) {
        // Scales the factor and rounds up: 0.5 gives ceil(127.5) = 128. Factors outside 0..1 end
        // at 0 or 255.
        int alpha = MathUtils.clamp((int) Math.ceil(255 * alphaFactor), 0, 255);
        return ColorUtils.setAlphaComponent(color, alpha);
    }


    @SuppressLint("InlinedApi")
    public static void setFullScreen(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //对面划上或者下时，底部状态栏和状态栏又会显示
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0)
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static int dpToPx(Context context, float dpValue) {
        // The cast truncates: 1.3 dp at density 1.5 is 1.95 px and becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    public static float pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale);
    }

    public static int pxToDpRounded(Context context, float pxValue) {
        // Rounds by adding 0.5 before truncation, so 2.6 dp becomes 3 and 2.4 dp becomes 2.
        return (int) (pxToDp(context, pxValue) + 0.5f);
    }

    public static float spToPx(Context context, float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    public static void dismissSafely(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void invalidateView(View view) {
        if (view == null) {
            return;
        }
        // Invalidates directly on the main thread. From any other thread it posts the invalidation
        // to the next animation frame.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            view.invalidate();
        } else {
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    // Replaces the fast-scroll thumb through reflection on AbsListView's internal fields
    public static void setScrollbarThumb(AbsListView absListView, Drawable drawable) {
        try {
            Field f;
            // The fast-scroll field and its thumb field have different names across API levels.
            // Any failure, such as a missing field or fast scroll not being set up, is logged and
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                f = AbsListView.class.getDeclaredField("mFastScroll");
            } else {
                f = AbsListView.class.getDeclaredField("mFastScroller");
            }
            f.setAccessible(true);
            Object fastScroller = f.get(absListView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                f = f.getType().getDeclaredField("mThumbImage");
                f.setAccessible(true);
                ImageView thumbImage = (ImageView) f.get(fastScroller);
                thumbImage.setImageDrawable(drawable);
            } else {
                f = f.getType().getDeclaredField("mThumbDrawable");
                f.setAccessible(true);
                f.set(fastScroller, drawable);
            }
        } catch (Exception e) {
            Logger.error("fail to change scrollbar style ,error = " + e);
        }
    }

    public static void releaseResources(Object... objects) {
        // A null or empty argument returns early without requesting a collection.
        if (objects == null || objects.length == 0) {
            return;
        }
        for (Object obj : objects) {
            try {
                // Each release is guarded separately, so one that throws doesn't stop the rest.
                // Null and non-Releasable entries are skipped.
                if (obj instanceof Releasable) {
                    ((Releasable) obj).release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs once after all releases, and only requests a garbage collection.
        System.gc();
    }

    public static void recycleBitmap(Bitmap oldBitmap) {
        // Null or already recycled bitmaps are skipped, so repeat calls are harmless.
        if (oldBitmap == null || oldBitmap.isRecycled()) {
            return;
        }

        try {
            oldBitmap.recycle();
        } catch (Exception e) {
            Logger.error("recycle bitmap exception: " + e.toString());
        }
    }

    public static void sendPageStateChanged(Context context, int state) {
        // Delivered with the same in-process local broadcast used for text size changes.
        Intent intent = new Intent("reader_lib_action_auto_page_state_changed");
        intent.putExtra("key_auto_page_state", state);
        WindowUtils.sendLocalBroadcast(context, intent);
    }
}
