/*
 * Adds swipe-to-go-back to an AppCompatActivity by wrapping its root view in a SlideFrameLayout
 * and reacting to that layout's slide callbacks. During a drag, onSlideOffset shows the previous
 * activity's content, found through ActivityStack and cached. At an offset of 1 it posts
 * finishTask, which calls onBackPressed without an animation unless a listener consumes the finish
 * or the activity is stopped. One lifecycle observer tracks this activity's start, stop and
 * destroy. Another, registered on the previous activity, re-runs the lookup when that activity is
 * destroyed. Settings such as setSlideEnabled and setSlideable must be made before wrapView reads
 * them.
 */
package unnamed;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.android.gaia.activity.slideback.SlideFrameLayout;
import com.bytedance.android.gaia.activity.slideback.mvp.SSMvpSlideBackActivity;
import com.quickapp.zuikan.R;

import java.util.ArrayList;
import java.util.List;

public class SlideBackHelper implements ISlideBackHelper<SlideFrameLayout>, SlideCallback {
    protected AppCompatActivity activity;

    private Activity previousActivity;
    private float initialOffset;
    private boolean previousLookupEnabled = true;

    /**
     * Registered on the previous activity, so its destruction triggers a fresh lookup instead of
     * leaving a destroyed activity cached here.
     */
    private LifecycleObserver destroyObserver = new LifecycleObserver() {
        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {// 上一页面销毁，重新查找上一页面，防止 context 泄露
            onPreviousActivityDestroyed(SlideBackHelper.this);
        }
    };

    /**
     * 是否是 mvp 页面
     */
    private boolean mvpMode;
    /**
     * The requested swipe state. wrapView forces it to false when no previous activity can be
     * found.
     */
    private boolean slideable = true;
    protected SlideFrameLayout slideLayout;
    protected boolean slideEnabled = true;
    private Drawable previewDrawable;
    /**
     * Observes this activity. Start and stop feed activityStopped, and destroy drops the observer
     * held on the previous activity.
     */
    private LifecycleObserver lifecycleObserver = new LifecycleObserver() {// 监听页面生命周期
        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        protected void onStart() {
            activityStopped = false;
        }

        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        protected void onStop() {
            activityStopped = true;

        }

        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        protected void onDestroy() {
            releasePreviousActivity(SlideBackHelper.this);
        }

    };

    /**
     * True while the last reported offset was 1 or more, which tells onSlideRelease that the page
     * was fully slid out.
     */
    private boolean finishPending = false;
    private boolean previewEnabled = false;
    /**
     * Child slide callback.
     */
    private List<SlideCallback> childCallbacks = new ArrayList<SlideCallback>();

    private OnSlideFinishListener slideFinishListener;
    public boolean activityStopped = false;

    /**
     * 完成左滑回退任务
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (Logger.isDebug()) {
                Logger.logD("MainSlideBack", "SlideActivity mFinishTask.run()   finish activity.");
            }

            finishPending = false;

            // 监听器已处理左滑结束时，不再回退
            if ((slideFinishListener != null && slideFinishListener.onSlideFinish())) {
                return;
            }

            // 页面已经 stop 时不回退
            if (activityStopped) {
                return;
            }

            activity.onBackPressed();
            // R.anim.none on both sides, because the slide has already moved the page off screen
            // and a second animation would replay the exit.
            activity.overridePendingTransition(R.anim.none, R.anim.none);

        }
    };

    /**
     * whether previous activity exists
     */
    private boolean noPreviousActivity = false;

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public void setMvpMode(boolean mvpMode) {
        this.mvpMode = mvpMode;
    }

    /**
     * 是否是 mvp 页面
     */
    public boolean isMvpMode() {
        return mvpMode;
    }

    @Override
    public void updateSlideLayout() {
        if (slideLayout != null) {
            slideLayout.invalidatePreview();
        }
    }

    @Override
    public void setOnSlideFinishListener(OnSlideFinishListener slideFinishListener) {
        this.slideFinishListener = slideFinishListener;
    }

    @Override
    public void setSlideable(boolean status) {
        slideable = status;
        if (slideLayout != null) {
            slideLayout.setSlideable(status);
        }
    }

    public SlideBackHelper(AppCompatActivity activity) {
        // Mvp Mode
        if (activity instanceof SSMvpSlideBackActivity) {
            setMvpMode(true);
        }

        this.activity = activity;
    }

    public static void onPreviousActivityDestroyed(SlideBackHelper helper) {
        helper.refreshPreviousActivity();
    }

    public static void releasePreviousActivity(SlideBackHelper helper) {
        helper.unregisterPreviousObserver();
    }

    /**
     * Wrap root view.
     *
     * @param view root view.
     */
    @Override
    public View wrapView(View view) {
        // if slide not enable, just bypass.
        if (!slideEnabled) {
            return view;
        }

        // Add lifecycle observer
        activity.getLifecycle().addObserver(lifecycleObserver);

        // 不存在上一个页面
        if (slideable && getPreviousContent() == null) {
            // getPreviousContent returning null here also disables further ActivityStack lookups,
            // since findPreviousActivity sets previousLookupEnabled to false on a miss.
            slideable = false;
            noPreviousActivity = true;
        }

        // 不可左滑的 mvp 页面，不包一层左滑的布局
        if (!slideable && isMvpMode()) {
            // slideLayout stays null here. updateSlideLayout, setSlideable and applySlideOffset
            // check for null and do nothing.
            return view;
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The previous page starts shifted a third of the screen width to the left. Example: a
        // 1080 px wide screen gives -360.
        this.initialOffset = -0.33333334F * (float) dm.widthPixels;
        this.slideLayout = this.buildSlideLayout();
        this.slideLayout.setSlideable(slideable);
        this.slideLayout.addSlideCallback(this);
        this.slideLayout.addView(view);
        this.slideLayout.setActivityTransitionScaleProportion(0.98F);
        return this.slideLayout;
    }

    /**
     * Factory hook that buildSlideLayout goes through, so a subclass can supply its own
     * SlideFrameLayout.
     */
    protected SlideFrameLayout newSlideLayout(Context context) {
        SlideFrameLayout slideFrameLayout = new SlideFrameLayout(context);
        return slideFrameLayout;
    }

    /**
     * build SlideLayout.
     */
    private SlideFrameLayout buildSlideLayout() {
        SlideFrameLayout slideLayout = this.newSlideLayout(this.activity);

        // childCallbacks and previewDrawable are read only here, so changes made after wrapView do
        // not reach the layout.
        for (int at = 0; at < this.childCallbacks.size(); ++at) {
            slideLayout.addSlideCallback(this.childCallbacks.get(at));
        }
        if (this.previewDrawable != null) {
            slideLayout.setCustomPreviewDrawable(this.previewDrawable);
        }

        return slideLayout;
    }

    /**
     * Get previous activity.
     */
    public Pair<View, Activity> getPreviousContent() {
        // A PreviewContentProvider chooses which of its views is previewed; otherwise the
        // activity's android.R.id.content is used. The result is null without a previous activity,
        // and even then the pair's view may still be null.
        Activity preActivity = this.findPreviousActivity();
        if (preActivity != null) {
            return preActivity instanceof PreviewContentProvider ?
                    Pair.create(((PreviewContentProvider) preActivity).getPreviewContentView(), preActivity)
                    : Pair.create(preActivity.findViewById(android.R.id.content), preActivity);
        }

        return null;
    }

    /**
     * Find previous activity.
     *
     * @return activity.
     */
    private Activity findPreviousActivity() {
        Activity preActivity = this.previousActivity;
        // A cached activity that is finishing is discarded, so a new lookup can find the one
        // beneath it.
        if (preActivity != null && preActivity.isFinishing()) {
            preActivity = null;
            this.previousActivity = null;
        }

        // Once a lookup has failed, later calls return null without querying ActivityStack again.
        if (preActivity == null && previousLookupEnabled) {
            preActivity = this.previousActivity = ActivityStack.getPreviousActivity(activity);
            // 更新 previousLookupEnabled
            if (preActivity == null) {
                previousLookupEnabled = false;
            }

            // The destroy observer is added only on a fresh lookup; a cached hit returns before
            // this point.
            if (previousActivity instanceof LifecycleOwner) {
                ((LifecycleOwner) previousActivity).getLifecycle().addObserver(destroyObserver);
            }
        }
        return preActivity;
    }

    private void unregisterPreviousObserver() {
        // 释放上一个页面监听
        if (previousActivity instanceof LifecycleOwner) {
            ((LifecycleOwner) previousActivity).getLifecycle().removeObserver(destroyObserver);
        }
        previousActivity = null;
    }

    private void refreshPreviousActivity() {
        if (Logger.isDebug()) {
            Logger.logD("MainSlideBack", "onPreviousActivityDestroyed(), previous activity destroy. Current activity = " + activity.getLocalClassName()
                    + " Previous activity = " + (previousActivity != null ? previousActivity.getLocalClassName() : ""));
        }

        // The observer is removed and the reference cleared first, so findPreviousActivity queries
        // ActivityStack again, unless lookups are already disabled. If nothing is found, swiping
        // is switched off.
        unregisterPreviousObserver();
        previousActivity = findPreviousActivity(); // 重新搜寻上一个页面
        if (Logger.isDebug()) {
            Logger.logD("MainSlideBack", "try to find previous activity = " + (previousActivity != null ? previousActivity.getLocalClassName() : "null"));
        }
        // 上一个页面不存在了，把左滑关掉
        if (previousActivity == null) {
            previousLookupEnabled = false;
            setSlideable(false);
        }
    }

    @Override
    public void onSlideStateChanged(int state) {
        // MVP pages skip the focus clearing. slideLayout is non-null here as long as callbacks
        // come only from the layout built in wrapView.
        if (!(activity instanceof SSMvpSlideBackActivity) && state == 1) {
            // 开始拖动时清除焦点
            this.slideLayout.clearFocus();
        }
    }

    /**
     * 将偏移动画转给 slideLayout, 对 preActivity 也要执行对应的更新动画
     *
     * @param content to animation
     * @param offset  offset for animation
     */
    private void applySlideOffset(Pair<View, Activity> content, float offset) {
        // Null when wrapView bypassed wrapping, so offsets are ignored.
        if (this.slideLayout == null) {
            return;
        }

        // animation on preview activity.
        offset = this.previewEnabled ? offset : 0.0F;

        // By this point the offset has been forced to 0 unless previewEnabled is set, in which
        // case the previous page is drawn unshifted.
        View preView = null;
        Drawable bgDrawable = null;
        if (content != null) {
            preView = content.first;
            Activity preActivity = content.second;
            if (preView != null && preActivity instanceof SlidePreviewAware) {
                ((SlidePreviewAware) preActivity).onSlidePreview();
            }
            // The previous window's background is passed along so the area around its content view
            // is painted the way it would appear there.
            bgDrawable = preActivity != null ? preActivity.getWindow().getDecorView().getBackground() : null;
        } else if (this.previewDrawable != null) {
            slideLayout.showPreviewDrawable(offset, this.previewDrawable);
            return;
        }
        slideLayout.showPreviewView(preView, offset, bgDrawable);

    }

    @Override
    public void onSlideOffset(View preview, float offset) {
        // offset >= 1 means the page is slid out and the activity should finish
        this.finishPending = offset >= 1.0F;
        // Offsets of 0 or less clear the preview, and offsets from 0 to 1 scale the shift toward
        // zero. Example: 0.25 on a 1080 px screen gives -360 × 0.75 = -270.
        if (offset <= 0.0F) {
            this.applySlideOffset(null, 0.0F);
        } else if (offset < 1.0F) {
            this.applySlideOffset(getPreviousContent(), initialOffset * (1.0F - offset));
        } else {

            // move back
            this.applySlideOffset(getPreviousContent(), 0.0F);

            // clean slide layout.
            final int pageCount = this.slideLayout.getChildCount();
            // Keeps only the child at index 0 and removes everything after it before finishing.
            if (pageCount >= 2) {
                this.slideLayout.removeViews(1, pageCount - 1);
            }
            // finishing activity
            this.slideLayout.post(this.finishTask);
        }
    }

    @Override
    public void onSlideRelease(View preview, boolean canceled) {
        // Removing the callback before re-posting leaves exactly one pending finishTask. A
        // canceled release does nothing.
        if (this.finishPending && !canceled) {
            this.finishPending = false;
            this.slideLayout.removeCallbacks(this.finishTask);
            this.slideLayout.post(this.finishTask);
        }
    }

}
