/*
 * Holds the page's drawable area and hands it to callers, blocking until it is known. getViewport
 * polls until setRect has filled the cached rect or the wait budget runs out, then tries a forced
 * measure and layout of the current page view. setRect notifies listeners before storing the new
 * rect, so the height filter compares against the previous value. attachReaderClient must run
 * before getViewport can poll or measure.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.belnevio.reader.lib.widget.PageViewLayout;

import java.util.concurrent.atomic.AtomicLong;

public class PageRectProvider implements ReaderClientAware, ViewportObservable {
    private final long intervalMs;
    private final int maxWaitMs;
    private final Rect cachedRect = new Rect();
    /**
     * Accumulates across all calls and is not reset here, so once the budget is spent, later calls
     * no longer wait.
     */
    private final AtomicLong waitedMs = new AtomicLong();
    private final ObserverDispatcher<Rect> rectListeners;
    protected ReaderClient readerClient;

    public PageRectProvider(long intervalMs, int maxWaitMs) {
        this.intervalMs = intervalMs;
        this.maxWaitMs = maxWaitMs;
        this.rectListeners = new ObserverDispatcher<>(new DispatchFilter<Rect>() {
            @Override
            public boolean test(Rect rect) {
                // Null rects and rects with an unchanged height are not dispatched; a change in
                // width alone notifies no one.
                return rect != null && rect.height() != PageRectProvider.this.cachedRect.height();
            }
        });
    }

    public PageRectProvider() {
        // Polls every 5 ms for up to 500 ms, which is at most 100 sleeps.
        this(5L, 500);
    }

    // Waits for the drawable area to be set, for at most maxWaitMs
    @Override
    public synchronized Rect getViewport() {
        while (this.cachedRect.isEmpty() && this.waitedMs.get() < this.maxWaitMs) {
            try {
                // The budget grows before the sleep; if readerClient is null, the call below
                // throws, the exception is caught, and the loop still ends once the budget is
                // reached.
                this.waitedMs.addAndGet(this.intervalMs);
                if (this.readerClient.isReleased()) {
                    break;
                }

                Thread.sleep(this.intervalMs);
                Logger.info("rect 等待时间：%s ms", this.waitedMs.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Acts only while the rect is still empty, as a last attempt after waiting.
        this.measureRect();
        if (this.cachedRect.isEmpty()) {
            Logger.error("无法绘制界面，可绘制区域为零");
        }

        return this.cachedRect;
    }

    @Override
    public void addListener(Listener<Rect> listener) {
        this.rectListeners.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        this.rectListeners.removeListener(listener);
    }

    @Override
    public void dispatch(Rect rect) {
        this.rectListeners.dispatch(rect);
    }

    @Override
    public void setRect(Rect viewport) {
        // Must come before set: the filter compares the incoming height with the old cached
        // height.
        this.rectListeners.dispatch(viewport);
        this.cachedRect.set(viewport);
    }

    @Override
    public void release() {
        this.rectListeners.release();
        this.readerClient = null;
    }

    protected void onAttach() {
    }

    @Override
    public void attachReaderClient(ReaderClient readerClient) {
        this.readerClient = readerClient;
        this.onAttach();
    }

    protected void measureRect() {
        try {
            if (this.cachedRect.isEmpty() && this.readerClient != null) {
                View view;
                // Only a PageViewLayout is measured; any other view leaves the rect unchanged.
                if ((view = this.readerClient.getPageContainer().getCurrentView()) instanceof PageViewLayout) {
                    int widthSpec = view.getResources().getDisplayMetrics().widthPixels;
                    // The layout is forced to the full display size.
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY);
                    widthSpec = View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY);
                    view.measure(widthSpec, heightSpec);
                    ((PageViewLayout) view).layoutPageView();
                    // cachedRect changes only through setRect, so this logs a result only if the
                    // layout pass called setRect.
                    Logger.info("手动测量绘制区域的结果: %s", this.cachedRect.toShortString());
                    return;
                }

            }
        } catch (Exception e) {
            // Measuring errors are logged, not thrown; the caller then sees an empty rect.
            Logger.error("手动测量绘制区域失败: %s", e.toString());
        }

    }
}
