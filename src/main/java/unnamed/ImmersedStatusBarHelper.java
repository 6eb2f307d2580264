/*
 * Lets an activity draw under a transparent or translucent status bar on API 21+, and puts a
 * colored placeholder view of status-bar height where the bar used to be, so the top strip keeps a
 * color. The constructor copies an ImmersedConfig. applyImmersed then sets the window flags,
 * creates the fake bar and installs a window callback that hides the bar whenever the window goes
 * fullscreen. wrapContent only wraps after applyImmersed has created the bar. setWrapperId and
 * applyContentInsets then tag the content and remove its top inset. The status bar text style
 * follows either an explicit lightText flag or, with autoDarkText, the chosen color resource.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bytedance.android.gaia.immersed.ImmersedStatusBarWindowCallback;
import com.quickapp.zuikan.R;

/**
 * 沉浸式顶栏模式
 * 实现透明顶栏后为了保持原有的状态栏颜色，在原有的 View 外包一层 LinearLayout 以容纳 fake status bar
 */
@SuppressWarnings("unused")
public class ImmersedStatusBarHelper {

    /**
     * Process-wide flag, set by the first helper built with applyOnCreate and never cleared
     * afterwards.
     */
    private static boolean initialized; // 全局开关，每个进程只 markInitialized 一次
    private Activity activity;
    private int statusBarColorRes;
    private boolean showFakeBar;
    private boolean colorSet;

    /**
     * Takes precedence over statusBarColorRes whenever colorSet is true.
     */
    private int statusBarColorValue;

    private View fakeStatusBar;
    /**
     * Read once, from the app-wide default night mode, when the helper is constructed. A later
     * mode change is not seen by this instance.
     */
    private boolean nightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    private boolean lightText;
    private boolean autoDarkText;
    private boolean immersedEnabled;

    /**
     * All settings are primitives copied out of config, so changing the config after construction
     * does not affect this helper.
     */
    public ImmersedStatusBarHelper(Activity activity, ImmersedConfig config) {
        this.activity = activity;
        this.statusBarColorRes = config.statusBarColorRes;
        this.colorSet = config.colorSet;
        this.statusBarColorValue = config.statusBarColorValue;

        this.showFakeBar = config.showFakeBar;
        this.lightText = config.lightText;
        this.autoDarkText = config.autoDarkText;
        this.immersedEnabled = config.immersedEnabled;

        if (config.applyOnCreate) {
            markInitialized();
        }
    }

    /**
     * Mark initialized.
     * <p>
     * This is a global switch,
     * only mark true once for each process.
     */
    private static void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * Is immersed supported.
     * Check if if current device is supported for immersed status bar.
     *
     * @return true if supported, else false.
     * @see Build.VERSION_CODES#LOLLIPOP
     */
    public static boolean isImmersedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 是否启用了
     */
    private boolean isImmersedEnabled() {
        // Needs both the config switch and API 21+. Every setter below checks it and does nothing
        // when it is false.
        return immersedEnabled && isImmersedSupported();
    }

    /**
     * 包裹view
     * 如果是顶栏模式，进行包裹，返回一个LinearLayout
     * 添加fake status bar
     *
     * @param content view.
     * @return 包完的view
     */
    public View wrapContent(View content) {
        // Null until applyImmersed has run with immersion enabled, in which case the content is
        // returned unchanged. Calling this twice with the same bar would try to give one view two
        // parents, which Android rejects with an exception.
        View fakeStatusBar = getFakeStatusBar();
        if (fakeStatusBar != null) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The bar gets exactly the status bar height above the content, and the content fills
            // the rest of the vertical LinearLayout.
            linearLayout.addView(fakeStatusBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    StatusBarUtils.getStatusBarHeight(activity)));
            linearLayout.addView(content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            return linearLayout;
        }

        return content;
    }

    /**
     * Set wrapper view id.
     *
     * @param content wrapped content view.
     */
    public void setWrapperId(View content) {
        // A view that already has an id keeps it. Only an id-less view receives
        // content_view_wrapper, the id that applyContentInsets looks up.
        if (content == null || content.getId() != View.NO_ID) return;
        content.setId(R.id.content_view_wrapper);
    }

    /**
     * 状态栏沉浸
     */
    public void applyImmersed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (isImmersedEnabled()) {
            // Traced per level: API 21 and 22 fail all three operands, because the middle one also
            // needs API 24, so they take the translucent flag. API 23 and up get the fully
            // transparent bar.
            boolean transparentBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    || StatusBarUtils.isTransparentStatusBarSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

            if (transparentBar) {
                // Drawing system bar backgrounds together with the layout-fullscreen flags lets
                // content extend under a transparent status bar, and the fake bar then supplies
                // the color.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            fakeStatusBar = new View(activity);
            fakeStatusBar.setId(R.id.fake_status_bar);
            // The bar is still created and can still be wrapped, but as GONE it takes no height in
            // the LinearLayout, so the content starts at the very top.
            if (!showFakeBar) {
                fakeStatusBar.setVisibility(View.GONE);
            }

            // Both setters also run applyLightStatusBar, so with autoDarkText the text style is
            // chosen here as well.
            if (colorSet) {
                setStatusBarColor(statusBarColorValue);
            } else {
                setStatusBarColorRes(statusBarColorRes);
            }

            // With autoDarkText on, the text style comes from applyLightStatusBar inside the color
            // setters instead.
            if(!autoDarkText){
                setStatusBarLight(lightText);
            }
            // 兼容横竖屏，加了个监听，全屏的时候隐藏 statusBar
            activity.getWindow().setCallback(new ImmersedStatusBarWindowCallback(activity.getWindow().getCallback(), new ImmersedStatusBarWindowCallback.WindowAttributesListener() {
                @Override
                public void onLayoutParamsChanged(WindowManager.LayoutParams attrs) {
                    // Fires when the window's layout params change. Entering fullscreen hides the
                    // bar. Leaving fullscreen shows it again only if showFakeBar is set, so a bar
                    // hidden by the config stays hidden.
                    if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                        if (fakeStatusBar.getVisibility() != View.GONE) {
                            fakeStatusBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (showFakeBar && fakeStatusBar.getVisibility() != View.VISIBLE) {
                            fakeStatusBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }));
        } else {
            // With immersion turned off on API 21+, clearing the flag leaves the system to paint
            // the status bar itself.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Apply root content view insets.
     */
    public void applyContentInsets() {
        // The lookup goes through activity.findViewById, so the wrapped root must already carry
        // this id, through setWrapperId, and be in the activity's view tree. Otherwise no listener
        // is set.
        setInsetsListener(R.id.content_view_wrapper);
    }

    /**
     * Set insets listener to view.
     *
     * @param viewResId listen view's resource id.
     */
    public void setInsetsListener(int viewResId) {
        if (isImmersedEnabled()) {
            // Covers a window that is already fullscreen when this runs, since the window callback
            // only reacts to later changes.
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                if (fakeStatusBar != null && fakeStatusBar.getVisibility() != View.GONE) {
                    fakeStatusBar.setVisibility(View.GONE);
                }
            }
            // listen windowInsets.
            View targetView = activity.findViewById(viewResId);
            if (targetView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(targetView, new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        // Fullscreen is re-read on every inset dispatch. Example: fullscreen
                        // landscape with left 0 and right 96 zeroes every inset. Portrait insets
                        // of 0, 72, 0, 48 (left, top, right, bottom) become 0, 0, 0, 48, because
                        // the fake bar already covers the top.
                        boolean hideFakeBar = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                        boolean hasHorizontalBars = insets.getSystemWindowInsetLeft() != 0 || insets.getSystemWindowInsetRight() != 0;

                        WindowInsetsCompat newInsets;

                        if (hideFakeBar && hasHorizontalBars) {
                            // 全屏 + 横向
                            newInsets = insets.replaceSystemWindowInsets(
                                    0,
                                    0,
                                    0,
                                    0);
                        } else {
                            // 否则只去掉顶部 inset
                            newInsets = insets.replaceSystemWindowInsets(
                                    insets.getSystemWindowInsetLeft(),
                                    0,
                                    insets.getSystemWindowInsetRight(),
                                    insets.getSystemWindowInsetBottom());
                        }

                        return ViewCompat.onApplyWindowInsets(v, newInsets);
                    }
                });
                // Lets the default handling reached through ViewCompat.onApplyWindowInsets turn
                // the adjusted insets into padding.
                targetView.setFitsSystemWindows(true);
            }
        }
    }

    /**
     * 获取fake status bar
     */
    public View getFakeStatusBar() {
        return fakeStatusBar;
    }

    /**
     * Get status bar height.
     *
     * @return height of status bar
     */
    public int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight(activity);
    }

    /**
     * 这个方法可能会多次调用 applyLightStatusBar 来处理是否是黑暗模式
     * Set status bar color res id.
     *
     * @param resId color resource id.
     */
    public void setStatusBarColorRes(int resId) {
        // With immersion disabled even the id is not stored. The id is saved before
        // applyLightStatusBar because that method decides the text style from statusBarColorRes.
        // The fake bar is colored only once it exists.
        if (isImmersedEnabled()) {
            this.statusBarColorRes = resId;
            applyLightStatusBar();
            if (fakeStatusBar != null) {
                fakeStatusBar.setBackgroundColor(activity.getResources().getColor(resId));
            }
        }
    }

    /**
     * 这个方法可能会多次调用 applyLightStatusBar 来处理是否是黑暗模式
     * Set status bar color value.
     *
     * @param color color value.
     */
    public void setStatusBarColor(int color) {
        if (isImmersedEnabled()) {
            // applyLightStatusBar looks only at statusBarColorRes, so an ARGB color set here keeps
            // the text style implied by the last resource.
            this.statusBarColorValue = color;
            colorSet = true;
            applyLightStatusBar();
            if (fakeStatusBar != null) {
                fakeStatusBar.setBackgroundColor(color);
            }
        }
    }

    /**
     * 根据状态栏颜色设置状态栏文字风格
     */
    private void applyLightStatusBar() {
        if (!autoDarkText) {
            return;
        }
        // Night mode always clears the light flag. The five listed resources also clear it,
        // new_status_bar_color_white sets it, and any other resource leaves the current style
        // untouched.
        if (nightMode) {
            setStatusBarLight(false);
        } else if (statusBarColorRes == R.color.status_bar_color_white
                || statusBarColorRes == R.color.status_bar_color_black
                || statusBarColorRes == R.color.status_bar_color_gallery
                || statusBarColorRes == R.color.status_bar_color_red
                || statusBarColorRes == R.color.status_bar_color_transparent) {
            setStatusBarLight(false);
        } else if (statusBarColorRes == R.color.new_status_bar_color_white) {
            setStatusBarLight(true);
        }
    }

    public void setStatusBarLight(boolean lightStyle) {
        ImmersedStatusBarHelper.setWindowStatusBarLight(activity.getWindow(), lightStyle);
    }

    // 用法例 ImmersedStatusBarHelper.setWindowStatusBarLight(this.getWindow(), false);
    public static void setWindowStatusBarLight(Window window, boolean lightStyle) {
        // The light status bar flag exists only from API 23. Read-modify-write keeps the other
        // bits, such as the layout-fullscreen flags set by applyImmersed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if (lightStyle) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);

            // StatusBarUtils decides whether this device needs an extra step beyond the standard
            // flag.
            if (StatusBarUtils.needsExtraLightModeHandling()) {
                StatusBarUtils.setExtraLightMode(lightStyle, window);
            }
        }
    }

    public static class ImmersedConfig {
        private int statusBarColorRes;
        private boolean showFakeBar;
        private boolean lightText;
        private boolean autoDarkText;
        private boolean applyOnCreate;
        private boolean immersedEnabled;
        private boolean colorSet;
        private int statusBarColorValue;

        /**
         * On API 23+ the default is the new white with lightText true. Below that it is the old
         * white with lightText false, matching the fact that setWindowStatusBarLight does nothing
         * there. colorSet stays false, so the resource is used rather than the zero color value.
         */
        public ImmersedConfig() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarColorRes = R.color.new_status_bar_color_white;
                this.lightText = true;
            } else {
                statusBarColorRes = R.color.status_bar_color_white;
                this.lightText = false;
            }

            this.showFakeBar = true;
            this.autoDarkText = true;
            this.applyOnCreate = true;
            this.immersedEnabled = true;
        }

        /**
         * Setters return this so calls can be chained before the config is passed to the helper
         * constructor.
         */
        public ImmersedConfig setStatusBarColorRes(int statusBarColorRes) {
            this.statusBarColorRes = statusBarColorRes;
            return this;
        }

        public ImmersedConfig setShowFakeBar(boolean showFakeBar) {
            this.showFakeBar = showFakeBar;
            return this;
        }

        public ImmersedConfig setLightText(boolean lightText) {
            this.lightText = lightText;
            return this;
        }
    }
}
