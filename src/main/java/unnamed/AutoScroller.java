/*
 * Drives automatic scrolling of a FramePager, using an endlessly repeating ValueAnimator as a
 * per-frame tick and moving the pager a small distance on each tick. The per-second speed comes
 * from the page container's ReaderConfig for the current speed gear, and it is divided by the
 * display refresh rate, which the constructor reads once. start, pause and stop switch a
 * three-value state that isRunning, isPaused and isStopped read. pause and stop both cancel the
 * animator, and start reuses the same animator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.belnevio.reader.lib.pager.FramePager;

/**
 * desc: 自动滑动体
 */
public class AutoScroller {

    private FramePager pager;
    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE = 2;
    private int state = STATE_STOPPED;

    private ValueAnimator animator;

    // 滚动时的偏移
    private float scrollOffset;
    /**
     * Speed gear passed to getAutoScrollSpeed. updateConfig or setSpeedGear replaces it.
     */
    private int speedGear = 3;

    public AutoScroller(FramePager pager) {
        this.pager = pager;
        Context context = pager.getContext().getApplicationContext();
        //获取WindowManager
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        //获取默认显示
        Display display = windowManager.getDefaultDisplay();
        // Truncated to whole hertz, so 59.94 becomes 59; onFrame divides by this value.
        refreshRate = (int) display.getRefreshRate();
        Logger.info("屏幕刷新率为: %dHz", refreshRate);
    }

    private int refreshRate;

    public void updateConfig(AbsPageContainer container) {
        // Reads the gear from the container's client config, so the container's readerClient must
        // already be attached.
        this.speedGear = container.readerClient.getConfig().getAutoPageSpeedGear();
    }

    public void start() {
        state = STATE_RUNNING;
        // 创建动画
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0F, 1F);
            // The animator serves only as a per-frame tick.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    onFrame();

                }

            });
        }
        // Calling start while the animator is already started only sets the state and does not
        // restart it.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    private void onFrame() {
        // 每帧的滚动距离，小数部分累积到下一帧
        float frameScroll = getScrollStep() * 1.0F / refreshRate;
        float offset = scrollOffset + frameScroll;
        int scroll = (int) offset;
        scrollOffset = offset - scroll;
        // The whole-pixel part is negated before it is passed to scrollByOffset, so a positive
        // speed moves the pager's offset in the negative direction.
        pager.scrollByOffset(-scroll);
    }

    public void pause() {
        // 暂停滑动
        if (animator != null && animator.isRunning()) {
            // pause and stop differ only in the state they leave, and neither clears the carried
            // fraction in scrollOffset.
            animator.cancel();
        }
        // 当前状态为pause
        state = STATE_PAUSE;
    }

    public void stop() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        state = STATE_STOPPED;
    }

    private int getScrollStep() {
        if (pager.pageContainer != null) {
            ReaderConfig config = pager.pageContainer.readerClient.getConfig();
            return config.getAutoScrollSpeed(speedGear);
        }
        // Without a page container, a fallback of 10 dp per second is used.
        return WindowUtils.dpToPx(pager.getContext(), 10.0F);
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSE;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    public void setSpeedGear(int speedGear) {
        this.speedGear = speedGear;
    }
}
