/*
 * Routes every content view through an immersive status-bar helper, relays lifecycle steps to
 * slide-event listeners, and hands intent, result, permission and observer handling to hooks in
 * ActivityHooks and ActivityResultHooks. onCreate builds the helper before super.onCreate, so the
 * setContentView overrides and onContentChanged find it, and each of them tolerates a null helper.
 * A string extra under "abs_Activity_Key" is copied into the saved state and written back into the
 * intent when the activity is re-created. The lifecycle callbacks keep the resumed and destroyed
 * flags, which isActivityResumed, isDestroyed and onConfigurationChanged read.
 */
package com.bytedance.android.gaia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import android.arch.lifecycle.LifecycleObserver;

import java.util.List;

import unnamed.ActivityDestroyTracker;
import unnamed.ActivityDisplayHelper;
import unnamed.ActivityHooks;
import unnamed.ActivityResultHooks;
import unnamed.ImmersedStatusBarHelper;
import unnamed.ListenerList;
import unnamed.SlideEventListener;
import unnamed.SlideOffsetState;

public abstract class AbsActivity extends AppCompatActivity {
    private ImmersedStatusBarHelper delegate;
    private boolean actionBarRootHandled;
    private List<Object> pendingObjects;

    /**
     * True only between onResume and the next onPause or onStop; onConfigurationChanged uses it to
     * skip display refreshes while in the background.
     */
    protected boolean resumed = false;
    /**
     * Set in onDestroy and returned by isDestroyed where the framework's own flag is unavailable
     * or its call throws.
     */
    protected boolean destroyed = false;
    /**
     * Notified in lifecycle order: onSlideStart on resume, onSlideEnd on pause, onSlideCancel on
     * stop and onSlideFinish on destroy, after which the list is emptied.
     */
    private ListenerList<SlideEventListener> lifecycleListeners = new ListenerList<>();

    /**
     * Builds the observer lazily from the hook factory and caches it, so onCreate's two calls get
     * the same instance. With no factory, or a factory that returns null, the result is null and
     * the factory is asked again on the next call; a non-observer result throws ClassCastException
     * at the cast.
     */
    private LifecycleObserver getLifecycleObserver() {
        if (lifecycleObserver == null && ActivityHooks.instance.getObserverFactory() != null) {
            lifecycleObserver = (LifecycleObserver) ActivityHooks.instance.getObserverFactory().invoke();
        }
        return lifecycleObserver;
    }

    private LifecycleObserver lifecycleObserver;

    /**
     * Inflates with a null parent, then goes through the View overload so the layout is wrapped
     * like any other content; with no parent, the layout root's layout_ attributes are not turned
     * into layout params.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Wraps first, tags the wrapper through the helper, then gives the wrapper rather than the
     * original view to the framework, so the wrapper becomes the direct child of the content
     * frame.
     */
    @Override
    public void setContentView(View view) {
        view = wrapContentView(view);
        if (getWindowDelegate() != null) getWindowDelegate().setWrapperId(view);
        super.setContentView(view);
    }

    /**
     * Same order as the one-argument form; the given params apply to the wrapper, not to the
     * original view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view = wrapContentView(view);
        if (getWindowDelegate() != null) getWindowDelegate().setWrapperId(view);
        super.setContentView(view, params);
    }

    /**
     * Overridable; both setContentView overrides call it before anything reaches the framework.
     */
    protected View wrapContentView(View view) {
        ImmersedStatusBarHelper delegate = this.delegate;
        // delegate stays null when building it failed in onCreate; the content then goes in unwrapped
        // (it was dereferenced here and in setContentView, an NPE).
        return delegate != null ? delegate.wrapContent(view) : view;
    }

    /**
     * Runs after each content change: the helper reapplies its insets, then, if an action_bar_root
     * view sits inside a FrameLayout, the lone child of the android.R.id.content frame moves up
     * into that FrameLayout. Example: with one user view under content it ends up beside
     * action_bar_root; with zero, or two or more children, nothing moves.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ImmersedStatusBarHelper delegate = this.delegate;
        if (delegate != null) {
            delegate.applyContentInsets();
        }

        if (!actionBarRootHandled) {
            // The id is found by name in the app's own package at runtime, not through a compiled
            // R constant.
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
                    // The isInstance check on actionBarRoot.getParent() above makes this cast
                    // hold.
                    FrameLayout decorParent = (FrameLayout) actionBarRoot.getParent();
                    decorParent.addView(userContent);
                    // The old frame drops the content id before the new parent takes it, so only
                    // one view carries android.R.id.content and later lookups of that id return
                    // the frame now holding the user view.
                    content.setId(View.NO_ID);
                    decorParent.setId(android.R.id.content);
                }
            }
        }
    }

    /**
     * Every getIntent call in this class, including those in onCreate and the save and restore
     * callbacks, goes through the interceptor when one is set; its result is cast, so it must be
     * an Intent.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (ActivityHooks.instance.getIntentInterceptor() != null) {
            return (Intent) ActivityHooks.instance.getIntentInterceptor().intercept(this, intent);
        }
        return intent;
    }

    //Immersed Status bar
    public ImmersedStatusBarHelper getWindowDelegate() {
        return delegate;
    }

    /**
     * Subclasses override this to change the config the helper is built with in onCreate.
     */
    protected ImmersedStatusBarHelper.ImmersedConfig createDelegateBuilder() {
        return new ImmersedStatusBarHelper.ImmersedConfig();
    }

    /**
     * The display helper attaches and the status-bar helper is built before super.onCreate, so the
     * helper exists by the time content is set. If the constructor throws, delegate stays null; if
     * only applyImmersed throws, delegate is kept but not applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityDisplayHelper.attach(this);

        try {
            delegate = new ImmersedStatusBarHelper(this, createDelegateBuilder());
            delegate.applyImmersed();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        if (getLifecycleObserver() != null) {
            getLifecycle().addObserver(getLifecycleObserver());
        }

        // Puts the key saved by onSaveInstanceState back into the possibly intercepted intent, so
        // code reading it from the intent still finds it after re-creation.
        if (savedInstanceState != null && savedInstanceState.containsKey("abs_Activity_Key")) {
            getIntent().putExtra("abs_Activity_Key", savedInstanceState.getString("abs_Activity_Key"));
        }
    }


    /**
     * Sets this class's loader on the bundle so app classes can be unparcelled, ignoring any
     * failure; after super saves its state, copies the intent's "abs_Activity_Key" string (null if
     * absent) and a boolean marker into the bundle, and nothing in this class reads the marker
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.setClassLoader(AbsActivity.class.getClassLoader());
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("abs_Activity_Key", getIntent().getStringExtra("abs_Activity_Key"));
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    /**
     * Two separate try blocks: a failure setting the class loader still lets super restore, and
     * anything super throws is swallowed so the key below is still copied into the intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            savedInstanceState.setClassLoader(AbsActivity.class.getClassLoader());
        } catch (Exception e) {
        }

        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("abs_Activity_Key")) {
            getIntent().putExtra("abs_Activity_Key", savedInstanceState.getString("abs_Activity_Key"));
        }
    }


    /**
     * On P and above, each resume installs a decor-view insets listener, replacing the previous
     * one; it records the stable top inset and whether a display cutout exists, then calls the
     * view's own onApplyWindowInsets so normal inset handling still runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AbsActivity.this.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = v.getRootWindowInsets().getDisplayCutout();
                    int stableInsetTop = insets.getStableInsetTop();

                    SlideOffsetState.recordOffsetOnce(stableInsetTop, cutout != null);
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

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both onPause and onStop clear resumed; listeners get onSlideCancel here after onSlideEnd
     * from onPause.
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
     * After super, the activity is registered with ActivityDestroyTracker and flagged destroyed;
     * listeners get onSlideFinish, then the list is cleared so no later event reaches them.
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
     * A global result handler gets first claim on each result; super runs only when no handler is
     * set or the handler returns false.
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
     * Activity.isDestroyed exists only from API 17, so older platforms use the flag set in
     * onDestroy; newer ones use the framework value and fall back to the flag if the call throws.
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
     * Reports the menu key as handled for both press and release without calling super, so its
     * default handling never runs; every other key passes through.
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
     * Refreshes the display helper only while resumed and on a large screen; changes that arrive
     * in the background are left alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isActivityResumed() && ActivityDisplayHelper.isLargeScreen(this)) {
            ActivityDisplayHelper.refresh(this);
        }
    }

    /**
     * super runs first, then the optional permission hook gets the same arguments along with this
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityHooks.instance.getPermissionHook() != null) {
            ActivityHooks.instance.getPermissionHook().onRequestPermissionsResult(AbsActivity.this, requestCode, permissions, grantResults);
        }
    }
}
