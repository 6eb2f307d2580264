/*
 * Combines the AbsActivity behaviour and the SSActivity transitions on top of AbsMvpActivity with
 * presenter type P. It builds the immersive status-bar helper before super.onCreate, relays
 * lifecycle steps to slide-event listeners, and routes intent, result and permission handling
 * through hooks. Enter and exit transitions follow activityTransType unless the intent asks to
 * delay them. On Android P and above the insets listener also passes the top inset to
 * onInsetsApplied for subclasses.
 */
package com.bytedance.android.gaia.activity.mvp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.bytedance.frameworks.app.activity.AbsMvpActivity;

import android.arch.lifecycle.LifecycleObserver;

import java.util.List;

import unnamed.ActivityDestroyTracker;
import unnamed.ActivityDisplayHelper;
import unnamed.ActivityHooks;
import unnamed.ActivityResultHooks;
import unnamed.ActivityTransitions;
import unnamed.BasePresenter;
import unnamed.ImmersedStatusBarHelper;
import unnamed.ListenerList;
import unnamed.SlideEventListener;
import unnamed.SlideOffsetState;

public abstract class SSMvpActivity<P extends BasePresenter> extends AbsMvpActivity<P> {
    /**
     * A non-zero value set by a subclass before onCreate is kept; zero is replaced by the intent's
     * "activity_trans_type" extra.
     */
    protected int activityTransType = 0;
    /**
     * Read from the intent in onCreate; when true, neither onCreate nor finish applies a
     * transition.
     */
    protected boolean delayOverrideTrans = false;

    /**
     * Built in onCreate; onContentChanged still checks it for null before use.
     */
    private ImmersedStatusBarHelper delegate;
    private boolean actionBarRootHandled;
    private List<Object> pendingObjects;

    /**
     * Cleared by both onPause and onStop; gates display refreshes in onConfigurationChanged.
     */
    protected boolean resumed = false;
    protected boolean destroyed = false;
    /**
     * Gets onSlideStart, onSlideEnd, onSlideCancel and onSlideFinish on resume, pause, stop and
     * destroy, and is emptied after the last.
     */
    private ListenerList<SlideEventListener> lifecycleListeners = new ListenerList<>();

    /**
     * Caches the first non-null observer produced by the hook factory; returns null while no
     * factory is set or the factory yields null.
     */
    private LifecycleObserver getLifecycleObserver() {
        if (lifecycleObserver == null && ActivityHooks.instance.getObserverFactory() != null) {
            lifecycleObserver = (LifecycleObserver) ActivityHooks.instance.getObserverFactory().invoke();
        }
        return lifecycleObserver;
    }

    private LifecycleObserver lifecycleObserver;

    protected ImmersedStatusBarHelper.ImmersedConfig createDelegateBuilder() {
        return new ImmersedStatusBarHelper.ImmersedConfig();
    }

    /**
     * When an interceptor is set, its result replaces the framework's intent for every caller,
     * including onCreate and state saving.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (ActivityHooks.instance.getIntentInterceptor() != null) {
            return (Intent) ActivityHooks.instance.getIntentInterceptor().intercept(this, intent);
        }
        return intent;
    }

    /**
     * After the helper reapplies insets, a lone child of android.R.id.content moves into the
     * FrameLayout holding action_bar_root, and that FrameLayout takes the content id. With no
     * action_bar_root, a parent that is not a FrameLayout, or a child count other than one, the
     * hierarchy stays as it is.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ImmersedStatusBarHelper delegate = this.delegate;
        if (delegate != null) {
            delegate.applyContentInsets();
        }

        if (!actionBarRootHandled) {
            View actionBarRoot = findViewById(getResources().getIdentifier("action_bar_root", "id", getPackageName()));
            if (actionBarRoot == null) {
                return;
            }
            if (!FrameLayout.class.isInstance(actionBarRoot.getParent())) {
                return;
            }
            View content = findViewById(android.R.id.content);
            if (FrameLayout.class.isInstance(content)) {
                FrameLayout contentLayout = (FrameLayout) content;
                if (contentLayout.getChildCount() == 1) {
                    View userContent = contentLayout.getChildAt(0);
                    contentLayout.removeAllViews();
                    FrameLayout decorParent = (FrameLayout) actionBarRoot.getParent();
                    decorParent.addView(userContent);
                    // Clearing the old id first keeps android.R.id.content on a single view.
                    content.setId(View.NO_ID);
                    decorParent.setId(android.R.id.content);
                }
            }
        }
    }

    /**
     * Steps run in order: attach the display helper, build and apply the status-bar helper,
     * super.onCreate, add the lifecycle observer, restore "abs_Activity_Key" into the intent, then
     * read the transition extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityDisplayHelper.attach(this);

        delegate = new ImmersedStatusBarHelper(this, createDelegateBuilder());
        delegate.applyImmersed();

        super.onCreate(savedInstanceState);
        if (getLifecycleObserver() != null) {
            getLifecycle().addObserver(getLifecycleObserver());
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("abs_Activity_Key")) {
            getIntent().putExtra("abs_Activity_Key", savedInstanceState.getString("abs_Activity_Key"));
        }

        // Transition extras are read after the saved key is restored, from the same possibly
        // intercepted intent.
        delayOverrideTrans = getIntent().getBooleanExtra("delay_override_activity_trans", false);
        if (activityTransType == 0) {
            activityTransType = getIntent().getIntExtra("activity_trans_type", 0);
        }

        if(!delayOverrideTrans) {
            ActivityTransitions.applyEnterTransition(this, activityTransType);
        }
    }

    /**
     * The exit transition is applied after super.finish and is skipped when delayOverrideTrans is
     * true.
     */
    @Override
    public void finish() {
        super.finish();
        if(!delayOverrideTrans) {
            ActivityTransitions.applyExitTransition(this, activityTransType);
        }
    }

    /**
     * Uses this class's loader for the bundle; after super saves, stores the intent's key (null if
     * missing) and a boolean marker that this class never reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.setClassLoader(SSMvpActivity.class.getClassLoader());
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("abs_Activity_Key", getIntent().getStringExtra("abs_Activity_Key"));
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    /**
     * One try covers both steps, so if setting the class loader throws,
     * super.onRestoreInstanceState is skipped; either way the saved key is then copied into the
     * intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            savedInstanceState.setClassLoader(SSMvpActivity.class.getClassLoader());
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("abs_Activity_Key")) {
            getIntent().putExtra("abs_Activity_Key", savedInstanceState.getString("abs_Activity_Key"));
        }
    }

    /**
     * On P and above, each resume installs a fresh decor insets listener that records the stable
     * top inset and cutout presence, calls onInsetsApplied, then returns the view's default inset
     * result.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SSMvpActivity.this.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = v.getRootWindowInsets().getDisplayCutout();
                    int stableInsetTop = insets.getStableInsetTop();
                    SlideOffsetState.recordOffsetOnce(stableInsetTop, cutout != null);
                    onInsetsApplied(stableInsetTop, cutout != null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        }

        if (!lifecycleListeners.isEmpty()) {
            for (SlideEventListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onSlideStart();
                }
            }
        }
    }

    /**
     * Empty hook for subclasses; on P and above it receives the stable top inset in pixels and
     * whether a display cutout is present, on each inset pass.
     */
    protected void onInsetsApplied(int stableInsetTop, boolean isNotchScreen) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Listeners get onSlideCancel here, after onSlideEnd from onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
        if (!lifecycleListeners.isEmpty()) {
            for (SlideEventListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onSlideCancel();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        if (!lifecycleListeners.isEmpty()) {
            for (SlideEventListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onSlideEnd();
                }
            }
        }
    }

    /**
     * Marks the activity in ActivityDestroyTracker, sets destroyed, sends onSlideFinish, then
     * drops every listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityDestroyTracker.markDestroyed(this);
        this.destroyed = true;
        if (!lifecycleListeners.isEmpty()) {
            for (SlideEventListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onSlideFinish();
                }
            }
            lifecycleListeners.clear();
        }

        if (pendingObjects != null) {
            pendingObjects.clear();
        }
    }

    /**
     * A registered result handler consumes a result by returning true; otherwise super handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHooks.ResultHandler handler = ActivityResultHooks.getResultHandler();
        if (handler == null || !handler.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Below API 17 the framework has no isDestroyed, so the flag answers; above it, the flag is
     * used only if the call throws.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return destroyed;
        }

        try {
            return super.isDestroyed();
        } catch (Throwable e) {
        }

        return destroyed;
    }

    /**
     * Consumes every menu-key event so the default menu handling never sees it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Refreshes the display helper on a configuration change only while resumed on a large screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isActivityResumed() && ActivityDisplayHelper.isLargeScreen(this)) {
            ActivityDisplayHelper.refresh(this);
        }
    }


    /**
     * The permission hook is told after super, with this activity as its first argument.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityHooks.instance.getPermissionHook() != null) {
            ActivityHooks.instance.getPermissionHook().onRequestPermissionsResult(SSMvpActivity.this, requestCode, permissions, grantResults);
        }
    }
}
