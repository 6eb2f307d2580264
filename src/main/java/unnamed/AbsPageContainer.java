/*
 * Abstract base for a container that holds a previous, current and next page view with their
 * PageData, tied to a ReaderClient through attachReaderClient. Subclasses supply navigation,
 * binding, clearing and resetting. The base class supplies startRepaging, which announces a
 * repaging on the client's event bus, clears the pages, then rebuilds them for the same reason. It
 * also keeps a set of frame-reset listeners that notifyFrameReset calls and release empties.
 * attachReaderClient must run before startRepaging, because startRepaging reads readerClient.
 */
package unnamed;

import android.view.View;

import com.belnevio.reader.lib.model.ClearArgs;
import com.belnevio.reader.lib.model.FrameResetArgs;
import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.model.RepagingStartArgs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * desc: 页面管理器
 */
public abstract class AbsPageContainer implements ReaderClientAware {
    /**
     * Public and set by attachReaderClient; AutoScroller reads it directly as
     * container.readerClient, so it must be attached before auto-scroll config is read.
     */
    public ReaderClient readerClient;
    /**
     * Wrapped with synchronizedSet so that each add, remove, isEmpty and toArray call is atomic on
     * its own; a listener added twice is held once.
     */
    private final Set<FrameResetListener> frameResetListeners = Collections.synchronizedSet(new HashSet<>());

    public ReaderClient getReaderClient() {
        return readerClient;
    }

    /**
     * 检测当前容器是否空
     */
    public static boolean isPagerEmpty(AbsPageContainer container) {
        // A null container counts as empty, and so does one whose three views are all null; any
        // single non-null view makes it non-empty.
        return container == null
                || (container.getCurrentView() == null
                && container.getPrevView() == null && container.getNextView() == null);
    }

    public abstract boolean isOperationBlocked(int operation);

    /**
     * 容器刷新
     */
    public abstract void handleChange(ReaderEvents.ChangeType type);

    public abstract void clear(ClearArgs args);

    public abstract void bindPage(PageData page, ReaderEvents.ChangeType type);

    /**
     * 获取上一页
     */
    public abstract View getPrevView();

    /**
     * 获取当前页
     */
    public abstract View getCurrentView();

    /**
     * 获取下一页
     */
    public abstract View getNextView();

    /**
     * 是否有上一页
     */
    public abstract boolean hasPrevPage();

    /**
     * 是否有下一页
     */
    public abstract boolean hasNextPage();

    /**
     * 翻到下一页
     */
    public abstract void turnToNextPage();

    public void onLayout() {

    }

    /**
     * 翻到上一页
     */
    public abstract void turnToPrevPage();

    public abstract void reset();

    /**
     * 获取上一页的PageData
     */
    public abstract PageData getPrevPage();

    /**
     * 获取当前页PageData
     */
    public abstract PageData getCurrentPage();

    /**
     * 获取下一页PageData
     */
    public abstract PageData getNextPage();

    /**
     * 开始改变视图并重新分页
     */
    public void startRepaging(ClearArgs clearArgs, ReaderEvents.ChangeType reason) {
        // Event bus listeners hear RepagingStartArgs before the old pages are cleared and before
        // handleChange rebuilds them with the same reason.
        readerClient.getEventBus().dispatch(new RepagingStartArgs(reason));
        clear(clearArgs);
        handleChange(reason);
    }

    public void notifyFrameReset(FrameResetArgs args) {
        if (frameResetListeners.isEmpty()) return;
        // Iterating a snapshot array lets a listener add or remove listeners inside onFrameReset
        // without disturbing this loop.
        FrameResetListener[] array = frameResetListeners.toArray(new FrameResetListener[0]);
        for (FrameResetListener listener : array) {
            listener.onFrameReset(args);
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void addFrameResetListener(FrameResetListener listener) {
        if (listener == null) {
            return;
        }
        frameResetListeners.add(listener);
    }

    public void removeFrameResetListener(FrameResetListener listener) {
        if (listener == null) {
            return;
        }
        frameResetListeners.remove(listener);
    }

    @Override
    public void attachReaderClient(ReaderClient client) {
        this.readerClient = client;
    }

    @Override
    public void release() {
        // Only the listener set is emptied; readerClient keeps its value.
        frameResetListeners.clear();
    }
}
