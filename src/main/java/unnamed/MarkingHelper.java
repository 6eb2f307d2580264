/*
 * Drives long-press text selection on reader pages. updateTouchState sees raw touches and arms a
 * delayed LONG_PRESS message. When it fires, trySelectLineAt picks the pressed line, highlights a
 * line, paragraph or configured block, and builds start and end pointers. handleTouch then lets
 * the user drag either pointer, rebuilding spans from the chapter's cached lines, and near the
 * viewport edge it either auto-scrolls or posts a delayed page turn. State shared across these
 * paths is selectionMode, the two cursors, draggingCursor, selectionState and the handler;
 * resetSelection clears all of them and returns to idle.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belnevio.reader.lib.marking.model.AbsSpan;
import com.belnevio.reader.lib.marking.model.SelectionConfig;
import com.belnevio.reader.lib.marking.model.TargetTextBlock;
import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.BaseMarkingLine;
import com.belnevio.reader.lib.model.ChapterCacheRemovedArgs;
import com.belnevio.reader.lib.model.LineText;
import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.model.PageSelectedArgs;
import com.belnevio.reader.lib.pager.FramePager;
import com.belnevio.reader.lib.widget.PageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PageDrawer so drawPage can paint the two handles on each page once handleLongPress
 * registers this helper with the page decorator; each instance is bound to the single FramePager
 * given to its constructor.
 */
public class MarkingHelper implements PageDrawer {

    private static final String TAG = "MarkingHelper";

    /**
     * Message codes for the handler below: TURN_PAGE is posted one second after the finger reaches
     * a viewport corner while dragging in paged mode, and LONG_PRESS is posted after the system
     * long-press timeout from ACTION_DOWN.
     */
    private static final int TURN_PAGE = 1002;
    private static final int LONG_PRESS = 1001;

    // 划线状态
    private static final int MODE_IDLE = 0;
    /**
     * Set by handleLongPress once a line is picked; the first ACTION_UP after that turns it into
     * MODE_SELECTED and raises pendingRelease.
     */
    private static final int MODE_SELECTING = 1;
    /**
     * Entered only from dragHandle, when an ACTION_DOWN lands inside a pointer's hit box; left on
     * lift, and the auto-scroll animator stops itself once the mode is anything else.
     */
    private static final int MODE_DRAGGING = 2;
    /**
     * Resting state with the handles shown; a back press, or a move that did not grab a pointer,
     * resets it to idle.
     */
    private static final int MODE_SELECTED = 3;

    /**
     * Read once for the class; it is the delay between ACTION_DOWN and the LONG_PRESS message.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Scaled for the display in the constructor; movement beyond it on either axis from downPoint
     * counts as a real move.
     */
    private final int touchSlop;
    /**
     * 15dp in pixels. It pads each pointer's hit box in dragHandle, and checkEdgeScroll doubles it
     * to inset the viewport, so at a density of 3 it is 45px and the inset is 90px.
     */
    private final int handleRadius;

    /**
     * Source of the page controller, the context, the width, the scroll offset and page turns for
     * every step below.
     */
    private FramePager framePager;

    // 滑动涉及到的变量
    private MarkingPointer startCursor;
    /**
     * Holds an exclusive end: its paragraph offset is the last selected index plus one, so a line
     * ending at index 39 gives 40.
     */
    private MarkingPointer endCursor;
    /**
     * Points at the same object as startCursor or endCursor; isStartCursorDragged and
     * normalizeHandles compare references, so this must never be a copy.
     */
    private MarkingPointer draggingCursor;
    /**
     * Raised when a page turn is requested and lowered by the PageSelectedArgs listener or by
     * lifting the finger; while it is raised, checkEdgeScroll queues nothing.
     */
    private boolean pageTurnPending;
    private SelectionListener selectionListener;
    /**
     * Chosen on each successful long press, either by the listener or by createDefaultConfig; it
     * decides how lines are gathered, and whether pointers are drawn and may be dragged.
     */
    private SelectionConfig selectionConfig;
    /**
     * Marks that the current lift ended the long press itself, so handleTouch consumes that lift
     * without treating it as the end of a drag; the next ACTION_DOWN clears it.
     */
    private boolean pendingRelease;
    /**
     * Handed to each pointer and span created afterwards.
     */
    private SelectionColors colors;
    /**
     * Guards startScrollAnimation so repeated MOVE events in the edge zone do not attach a second
     * update listener; stopAnimation clears it.
     */
    private boolean scrollScheduled;
    /**
     * Endless 0-to-1 animator used only as a per-frame tick; stopAnimation ends and drops it, and
     * the next auto-scroll builds a new one.
     */
    private ValueAnimator scrollAnimator;


    /**
     * Position of the last ACTION_DOWN, the baseline for exceedsTouchSlop.
     */
    private PointF downPoint = new PointF();
    /**
     * Latest raw touch position; the LONG_PRESS message hands it to handleLongPress as the press
     * point.
     */
    private PointF movePoint = new PointF();

    /**
     * Scratch objects reused by hit tests to avoid allocation; each method overwrites them, so no
     * value carries over between calls.
     */
    private RectF tempRectF = new RectF();
    private Rect tempRect = new Rect();

    /**
     * Hooks through which the host vetoes or configures a selection; every call site in this class
     * checks that a listener is set before using it.
     */
    public interface SelectionListener {

        // 是否允许在当前页开始划线
        boolean allowSelection(PageData pageData);

        // 划线模式改变
        void onSelectionChanged(MarkingInfo markingInfo, int selectionMode);

        // 开始拖动指针
        void onHandleMoved(MarkingPointer draggingCursor);

        // 是否允许跨页选中
        boolean allowCrossPageSelection(MarkingInfo selectionState, PageData oldPage, PageData nowPage);

        // 划线取消
        void onSelectionCleared();

        // 划线配置
        SelectionConfig resolveSelectionConfig(BaseMarkingLine baseMarkingLine, TargetTextBlock targetTextBlock);
    }

    /**
     * Handed to every pointer and highlight span created after setColors; existing ones are not
     * touched. The highlight colour fills the selected text, the handle colour draws the pointers.
     */
    public static abstract class SelectionColors {
        public abstract int getHighlightColor();

        public abstract int getHandleColor();
    }

    /**
     * Copy of the touch point that findPageAt shifts into the chosen page's coordinates;
     * updateHandleSelection reads its x when placing the dragged pointer.
     */
    private PointF lastTouchPoint = new PointF();
    /**
     * Raw touch position, never shifted, so each auto-scroll frame can start again from where the
     * finger really is.
     */
    private PointF touchPoint = new PointF();
    private int selectionMode = MODE_IDLE;
    /**
     * Handed to the listener through onSelectionChanged; it carries the chapter id, the pointers,
     * the selected and visible lines, the selected text and the visible y range.
     */
    private MarkingInfo selectionState = new MarkingInfo();
    /**
     * When false, updateTouchState ignores every event so no new long press can start; an existing
     * selection still reacts through handleTouch.
     */
    private boolean enableMarking = true;

    // handler相关，用于实现长按和翻页的延迟
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both messages run on the thread whose looper the handler was built on; LONG_PRESS
            // uses the latest movePoint, and TURN_PAGE carries the direction as a Boolean in obj,
            // true meaning forward.
            switch (msg.what) {
                case LONG_PRESS:
                    handleLongPress(movePoint);
                    break;
                case TURN_PAGE:
                    turnPageAndExtend((boolean) msg.obj);
                    break;
                default:
            }
        }
    };

    /**
     * Needs a Context for the scaled touch slop and the dp conversion; the pager is kept and used
     * by most methods here to reach the controller.
     */
    public MarkingHelper(Context context, FramePager pager) {
        framePager = pager;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        handleRadius = WindowUtils.dpToPx(context, 15.0f);
    }

    /**
     * Registers an event-bus listener each time it is called. When the cached lines of the chapter
     * holding the selection are dropped, the reset is posted to the handler rather than run
     * inline, because the spans being cleared live on those cached lines.
     */
    public void bindController(AbsPageContainer pageController) {
        if (pageController != null && pageController.getReaderClient() != null) {
            // 章节缓存被移除时，重置当前章节的划线
            pageController.getReaderClient().getEventBus().addListener(new Listener<ChapterCacheRemovedArgs>() {
                @Override
                public void onEvent(ChapterCacheRemovedArgs stateChangedArgs) {
                    if (!isIdle() && TextUtils.equals(selectionState.chapterId, stateChangedArgs.chapterId)) {
                        Logger.logD(TAG, "章节内容缓存被移除，当前的划线也需要重置: %s", selectionState.chapterId);
                        // 通过handler切回UI线程执行
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetSelection();
                            }
                        });
                    }
                }
            });
        }
    }

    public void setColors(SelectionColors colors) {
        this.colors = colors;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Disabling removes every queued message and posted runnable, including a pending
     * chapter-cache reset, but leaves a selection that already exists in place.
     */
    public void setEnableMarking(boolean enableMarking) {
        Logger.logD(TAG, "setEnableMarking: %s", enableMarking);
        this.enableMarking = enableMarking;
        if (!enableMarking) {
            // 取消所有定时器
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 记录触摸状态，用于触发长按
     */
    public void updateTouchState(MotionEvent event) {
        if (!enableMarking) {
            return;
        }

        // ACTION_DOWN restarts slop tracking and arms LONG_PRESS; MOVE can cancel it; UP or CANCEL
        // ends pending timers and settles a fresh long press.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset so exceedsTouchSlop measures from this press instead of latching on an
                // earlier gesture.
                hasMoved = false;
                pendingRelease = false;
                downPoint.set(event.getX(), event.getY());
                // While a selection exists, a new press is meant for grabbing handles, so no
                // second long press is armed.
                if (isIdle()) {
                    // 长按事件发生
                    handler.removeMessages(LONG_PRESS);
                    handler.sendEmptyMessageDelayed(LONG_PRESS, longPressTimeout);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isIdle()) {
                    // 如果还没长按就滑动了,长按动作取消
                    if (exceedsTouchSlop(event)) {
                        handler.removeMessages(LONG_PRESS);
                        movePoint.set(event.getX(), event.getY());
                    }
                }
                else {
                    movePoint.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lowered on lift so the next drag can request turns again, even if the
                // PageSelectedArgs listener never fired.
                pageTurnPending = false;
                // Also drops any pending TURN_PAGE; a reset posted for a dropped chapter cache is
                // kept, or the selection would point at evicted lines.
                handler.removeMessages(LONG_PRESS);
                handler.removeMessages(TURN_PAGE);
                // First lift after a long press keeps the selection and leaves pendingRelease
                // raised, so handleTouch neither resets it nor treats the lift as the end of a
                // drag.
                if (selectionMode == MODE_SELECTING) {
                    // 长按选中后第一次抬起
                    pendingRelease = true;
                    selectionMode = MODE_SELECTED;
                }
                break;
            default:
        }
        // Runs for every action, so LONG_PRESS always fires with the finger's latest position
        // whatever the branches above did.
        movePoint.set(event.getX(), event.getY());
    }

    /**
     * The event is ignored; the result is true in any mode other than idle.
     */
    public boolean isSelecting(MotionEvent event) {
        return selectionMode != MODE_IDLE;
    }

    /**
     * 处理划线状态下的触摸事件
     *
     * @return 是否消费该事件
     */
    public boolean handleTouch(MotionEvent event) {
        if (selectionMode == MODE_IDLE) {
            return false;
        }

        AbsPageContainer absPageContainer = framePager.getController();
        if (absPageContainer == null) {
            return false;
        }

        // touchPoint stays raw for the auto-scroll animator; lastTouchPoint is the copy that
        // findPageAt shifts by the page view's y in scroll mode.
        touchPoint.set(event.getX(), event.getY());
        lastTouchPoint.set(event.getX(), event.getY());

        // 判定当前应该选择哪一页的数据
        PageData pageData = findPageAt(absPageContainer, lastTouchPoint);
        // In scroll mode, a point outside all three page views is left unconsumed.
        if (pageData == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragHandle(lastTouchPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the slop change nothing; they are still consumed while selecting or
                // dragging, but not in the resting selected state.
                if (exceedsTouchSlop(event)) {
                    // 如果在划线状态并且触发了物理滑动
                    if (TextUtils.equals(selectionState.chapterId, pageData.getChapterId())) {
                        updateDragSelection(pageData, lastTouchPoint);
                        // Runs after the selection update, so an edge scroll or page turn starts
                        // from the pointer's new position.
                        checkEdgeScroll(pageData, event.getX(), event.getY());
                    } else {
                        Logger.logD(TAG, "不支持跨段划线, page chapter id = %s, marking id = %s", pageData.getChapterId(), selectionState.chapterId);
                    }
                }
                return isActiveSelection();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopAnimation();
                if (pendingRelease) {
                    // 长按选中后的抬起已在触摸状态中处理
                    return true;
                }
                // A drag that ends on an original page settles into SELECTED and recomputes the
                // visible lines for the listener; a drag ending on any other page discards the
                // whole selection.
                if (selectionMode == MODE_DRAGGING) {
                    if (pageData.isOriginalPage()) {

                        selectionMode = MODE_SELECTED;
                        List<BaseMarkingLine> lines = findMarkingLines(selectionState);
                        selectionState.visibleLines = lines;
                        notifySelectionMode(selectionMode);
                        return true;
                    }
                    else {
                        resetSelection();
                        return true;
                    }
                }
                // A lift in SELECTED mode with no drag falls through and is not consumed, because
                // isActiveSelection is false there.
                break;
            default:
        }
        return isActiveSelection();
    }

    /**
     * Only the resting SELECTED state is cleared; while selecting or dragging, the back press is
     * left to the caller.
     */
    public boolean consumeBackPress() {
        if (selectionMode == MODE_SELECTED) {
            resetSelection();
            return true;
        }
        return false;
    }

    /**
     * 绘制划线的首尾指针
     */
    @Override
    public void drawPage(Canvas canvas, PageView view, PageData page, Paint paint) {
        if (isIdle()) {
            return;
        }
        if (startCursor != null && endCursor != null) {
            // 业务禁用光标
            if (selectionConfig != null && selectionConfig.isDisablePointer) {
                return;
            }
            startCursor.drawPointer(page, canvas, paint, true);
            endCursor.drawPointer(page, canvas, paint, false);
        }
    }

    /**
     * Draws like drawPage but with a vertical top offset and without the idle check, so it depends
     * on resetSelection having set the cursors to null.
     */
    public void drawSelectionHandles(Canvas canvas, PageData page, Paint paint, int top) {
        if (startCursor != null && endCursor != null) {
            // 业务禁用光标
            if (selectionConfig != null && selectionConfig.isDisablePointer) {
                return;
            }
            startCursor.drawPointerWithOffset(page, canvas, paint, true, top);
            endCursor.drawPointerWithOffset(page, canvas, paint, false, top);

        }
    }

    /**
     * 处理手指落下调整光标关键点位置
     */
    private void dragHandle(PointF pointF) {
        // Hit-tests an ACTION_DOWN against the start pointer first, then the end pointer. Each box
        // spans x ± handleRadius and runs from y − handleRadius down through the pointer height,
        // its knob diameter and handleRadius. For example, x=100, y=200, height 40, radius 8 and
        // handleRadius 30 give 70..130 across and 170..286 down. Where the boxes overlap, the
        // start pointer wins.
        if (selectionMode != MODE_SELECTED) {
            return;
        }

        if (startCursor == null || endCursor == null) {
            return;
        }
        if (selectionListener != null && !selectionConfig.isEnableDragging) {
            Logger.logD(TAG, "业务禁止滑动");
            return;
        }

        tempRectF.set(
                startCursor.getX() - handleRadius, startCursor.getY() - handleRadius,
                startCursor.getX() + handleRadius, startCursor.getY() + startCursor.getHeight() + startCursor.getRadius() * 2 + handleRadius);
        if (tempRectF.contains(pointF.x, pointF.y)) {
            Logger.logD(TAG, "拖动起始点");
            draggingCursor = startCursor;
            selectionMode = MODE_DRAGGING;
        }
        else {
            tempRectF.set(
                    endCursor.getX() - handleRadius, endCursor.getY() - handleRadius,
                    endCursor.getX() + handleRadius, endCursor.getY() + endCursor.getHeight() + startCursor.getRadius() * 2 + handleRadius);
            if (tempRectF.contains(pointF.x, pointF.y)) {
                Logger.logD(TAG, "拖动结束点");
                draggingCursor = endCursor;
                selectionMode = MODE_DRAGGING;
            }
        }
        if (selectionMode == MODE_DRAGGING) {
            // 首尾校准,计算指针正确的展示位置
            if (startCursor.getAnchorLine() != startCursor.getCurrentLine()) {
                startCursor.setAnchorLine(startCursor.getCurrentLine());
                startCursor.setOffsetInPara(startCursor.getCurrentLine().getParagraphStartIndex());
            }

            if (endCursor.getAnchorLine() != endCursor.getCurrentLine()) {
                endCursor.setAnchorLine(endCursor.getCurrentLine());
                // 设置为段内结束位置 + 1，使高亮包含该行最后一个字
                endCursor.setOffsetInPara(endCursor.getCurrentLine().getParagraphEndIndex() + 1);
            }

            // Tells the listener which pointer was grabbed, as the same object held in startCursor
            // or endCursor.
            if (selectionListener != null) {
                selectionListener.onHandleMoved(draggingCursor);
            }
        }
    }

    /**
     * 重置选中状态
     */
    public void resetSelection() {
        // Stops the animator first so no frame runs against cleared cursors; onSelectionCleared
        // fires only if something was active, so calling this while idle only redraws.
        Logger.logD(TAG, "重置划线状态");
        int oldSelectionMode = selectionMode;
        stopAnimation();
        selectionMode = MODE_IDLE;
        draggingCursor = null;
        startCursor = null;
        endCursor = null;
        // Also drops any posted chapter-cache reset runnable, since the selection it targeted is
        // now gone.
        handler.removeCallbacksAndMessages(null);
        // Spans must be removed before reset() discards selectedLines, because that list is the
        // only record of which lines were highlighted.
        for (BaseMarkingLine baseMarkingLine : selectionState.selectedLines) {
            clearSpans(baseMarkingLine, SearchHighlightSpan.class);
        }
        selectionState.reset();
        if (selectionListener != null && oldSelectionMode != MODE_IDLE) {
            selectionListener.onSelectionCleared();
        }
        invalidateAndRecycle();
    }

    /**
     * Redraws the previous, current and next page views, and in scroll mode the pager as well.
     */
    private void invalidateAndRecycle() {
        AbsPageContainer absPageContainer = framePager.getController();
        if (absPageContainer != null) {
            if (isScrollMode()) {
                framePager.invalidate();
            }
            WindowUtils.invalidateView(absPageContainer.getPrevView());
            WindowUtils.invalidateView(absPageContainer.getCurrentView());
            WindowUtils.invalidateView(absPageContainer.getNextView());
        }
    }

    /**
     * 是否处于空闲态
     */
    public boolean isIdle() {
        return selectionMode == MODE_IDLE;
    }

    /**
     * 是否处于活跃态
     */
    private boolean isActiveSelection() {
        return selectionMode == MODE_DRAGGING || selectionMode == MODE_SELECTING;
    }

    /**
     * 是否处于选中态
     */
    private boolean isSelected() {
        return selectionMode == MODE_SELECTED;
    }

    /**
     * 当前正在拖动的是否是start指针
     */
    private boolean isStartCursorDragged() {
        // A reference comparison, valid because draggingCursor always holds one of the two cursor
        // objects.
        return draggingCursor == startCursor;
    }

    /**
     * Latched by exceedsTouchSlop and cleared only on ACTION_DOWN.
     */
    private boolean hasMoved;

    // 滑动距离是否超出了阈值
    private boolean exceedsTouchSlop(MotionEvent e2) {
        if (hasMoved) {
            return true;
        }
        float dx = Math.abs(e2.getX() - downPoint.x);
        float dy = Math.abs(e2.getY() - downPoint.y);
        hasMoved = dx > touchSlop || dy > touchSlop;
        return hasMoved;
    }

    /**
     * Runs from the LONG_PRESS message with the latest movePoint.
     */
    private void handleLongPress(PointF point) {
        if (selectionMode == MODE_DRAGGING) {
            selectionMode = MODE_IDLE;
            return;
        }
        AbsPageContainer absPageContainer = framePager.getController();
        if (absPageContainer != null && absPageContainer.getReaderClient() != null) {
            // 业务判定当前状态是否可以选中
            if (selectionListener != null && !selectionListener.allowSelection(absPageContainer.getCurrentPage())) {
                Logger.info("业务不允许划线");
                return;
            }
            // 尝试根据point获取选中的item
            if (trySelectLineAt(point)) {
                // 当前状态修改为选中状态
                selectionMode = MODE_SELECTING;
                // Registering as page drawer lets drawPage paint the handles; the listener then
                // learns of SELECTING mode with the freshly filled selectionState.
                absPageContainer.getReaderClient().getPageDecorator().setPageDrawer(this);
                notifySelectionMode(selectionMode);
            }
            else {
                // A press that fails after spans or handles were made must not leave them behind;
                // drawSelectionHandles relies on the cursors being null after a reset.
                resetSelection();
            }
        }
    }

    /**
     * Fallback when no listener supplies a config: dragging is allowed, and marking type 0 falls
     * into trySelectLineAt's whole-paragraph branch.
     */
    private SelectionConfig createDefaultConfig() {
        SelectionConfig defaultConfig = new SelectionConfig();
        defaultConfig.isEnableDragging = true;
        defaultConfig.markingTextType = 0;
        return defaultConfig;
    }

    /**
     * 通知上级调用方进行划线状态或者是划线信息变化更新
     */
    private void notifySelectionMode(int mode) {
        Logger.logD(TAG, "当前选中信息为: %s, selectionMode = %d.", selectionState, mode);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectionState, mode);
        }
    }

    /*****************************************滚动相关****************************************************/

    private void startAutoScroll(PageData pageData, boolean forward) {
        AbsPageContainer absPageContainer = framePager.getController();
        if (absPageContainer == null || absPageContainer.getReaderClient() == null) {
            return;
        }
        // 业务层不允许跨页选中
        if (selectionListener != null && !selectionListener.allowCrossPageSelection(selectionState, absPageContainer.getCurrentPage(), pageData)) {
            stopAnimation();
            return;
        }
        startScrollAnimation(forward);
    }

    private boolean scrollCancelled = false;

    /**
     * Each frame picks the page under the finger, extends the drag selection there, and scrolls
     * the pager by 3dp, negative when going forward. It ends itself once dragging stops, the
     * controller or reader client is missing, the neighbouring page is missing, or the listener
     * refuses.
     */
    private void startScrollAnimation(final boolean forward) {
        if (scrollScheduled) {
            return;
        }
        scrollScheduled = true;
        if (scrollAnimator == null) {
            scrollAnimator = ValueAnimator.ofFloat(0, 1);
            scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        scrollAnimator.removeAllUpdateListeners();
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AbsPageContainer absPageContainer = framePager.getController();
                if (absPageContainer == null || absPageContainer.getReaderClient() == null ||
                        selectionMode != MODE_DRAGGING || scrollCancelled) {
                    stopAnimation();
                    return;
                }
                // Starts from the raw finger point each frame, because the y shift below would
                // otherwise build up from frame to frame.
                lastTouchPoint.set(touchPoint);
                PageData currentPageData = absPageContainer.getCurrentPage();
                View view = absPageContainer.getCurrentView();
                PageData pageData = currentPageData;
                // Going forward, the next page is used once the current view's top is at or above
                // 0; going back, the previous page once it is at or below 0. For example, a view
                // at y=−300 scrolling forward selects the next page.
                if (forward) {
                    if (view.getY() <= 0) {
                        pageData = absPageContainer.getNextPage();
                    }
                }
                else {
                    if (view.getY() >= 0) {
                        pageData = absPageContainer.getPrevPage();
                    }
                }

                if (pageData == null) {
                    stopAnimation();
                    return;
                }

                // 业务层不允许跨页选中
                if (selectionListener != null && !selectionListener.allowCrossPageSelection(selectionState, absPageContainer.getCurrentPage(), pageData)) {
                    stopAnimation();
                    return;
                }

                // The raw point is moved into the chosen page's coordinates, as handleTouch does;
                // on the next or previous page the raw y would land far from the finger.
                View pageView = pageData == currentPageData ? view
                        : forward ? absPageContainer.getNextView() : absPageContainer.getPrevView();
                lastTouchPoint.y -= pageView.getY();
                updateDragSelection(pageData, lastTouchPoint);
                // Fixed step per frame; at a density of 3 the pager moves 9px each tick.
                int distance = WindowUtils.dpToPx(framePager.getContext(), 3f);
                framePager.scrollByOffset(forward ? -distance : distance);
            }
        });
        scrollAnimator.start();
    }


    /**
     * Can be called any number of times: it clears the guard, removes the listeners before end()
     * so the final frame does not re-enter the selection update, and drops the animator.
     */
    private void stopAnimation() {
        scrollScheduled = false;
        if (scrollAnimator != null) {
            Logger.logD(TAG, "停止动画");
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.end();
            scrollAnimator = null;
        }
        scrollCancelled = false;
    }


    /**
     * 通过point获取选中Item
     *
     * @return 是否可以被长按起划线
     */
    private boolean trySelectLineAt(PointF point) {
        AbsPageContainer absPageContainer = framePager.getController();
        if (absPageContainer == null) {
            return false;
        }
        // 确定在哪一页选中
        PageData pageData = findPageAt(absPageContainer, point);
        if (pageData == null) {
            return false;
        }
        // 查找按下位置所在的行
        for (AbsLine pageLine : pageData.getLineList()) {
            RectF itemRect = pageLine.getRectF();
            tempRectF.set(itemRect.left, itemRect.top - pageLine.getMarginTop(), itemRect.right, itemRect.bottom + pageLine.getMarginBottom());
            if (tempRectF.contains(point.x, point.y) && pageLine instanceof BaseMarkingLine) {
                BaseMarkingLine baseMarkingLine = ((BaseMarkingLine) pageLine);
                // 该类型的行不允许划线
                if (baseMarkingLine.getTextType() == 1) {
                    return false;
                }

                if (selectionListener != null) {
                    // 解析每一个字的点击位置
                    float[] offsets = baseMarkingLine.getOffsets();
                    int paraIndex = baseMarkingLine.getParagraphStartIndex();
                    for (int i = 0; i < offsets.length - 1; ++i) {
                        if (point.x >= offsets[i] && point.x <= offsets[i + 1]) {
                            paraIndex += i;
                            break;
                        }
                    }
                    TargetTextBlock textBlock = new TargetTextBlock(baseMarkingLine.getTextType(), baseMarkingLine.getParagraphId(), paraIndex,
                            baseMarkingLine.getParagraphId(), paraIndex + 1);
                    Logger.info("用户长按的位置：%s", textBlock.toString());
                    // 由业务侧根据按下的字返回划线配置
                    selectionConfig = selectionListener.resolveSelectionConfig(baseMarkingLine, textBlock);
                }

                // 没有业务侧的回调默认生成划线配置
                if (selectionConfig == null) {
                    selectionConfig = createDefaultConfig();
                }

                // 根据点击的横向位置取得精确的偏移值
                selectionState.pressInfo = baseMarkingLine.handleSelection(point.x);

                // 目标要划线的行信息列表
                List<BaseMarkingLine> baseMarkingLines = Collections.emptyList();

                // 如果要求了单行划线
                if (selectionConfig.markingTextType == 1) {
                    baseMarkingLines = singleLineSelection(baseMarkingLine);
                }
                else if (selectionConfig.markingTextType == 2) {
                    if (selectionConfig.targetTextBlock != null) {
                        baseMarkingLines = collectLinesForBlock(pageData, selectionConfig.targetTextBlock);
                    }
                    else {
                        return false;
                    }
                }
                else {
                    baseMarkingLines = collectParagraphLines(pageData, baseMarkingLine);
                }

                if (baseMarkingLines.isEmpty()) {
                    return false;
                }

                // 起始指针
                BaseMarkingLine start = baseMarkingLines.get(0);
                if (selectionConfig.markingTextType != 2) {
                    startCursor = new MarkingPointer(framePager.getContext(), colors, start, start.getParagraphStartIndex(), start.getOffsets()[0], start.getRectF().top, start.getMeasuredHeight());
                }

                // 结束指针
                BaseMarkingLine end = baseMarkingLines.get(baseMarkingLines.size() - 1);
                if (selectionConfig.markingTextType != 2) {
                    // The end pointer's x is clamped to the line's right edge in case the last
                    // boundary lies beyond it; its offset is the paragraph end plus one, so it is
                    // exclusive.
                    float offset = Math.min(end.getOffsets()[end.getOffsets().length - 1], end.getRectF().right);
                    endCursor = new MarkingPointer(framePager.getContext(), colors, end, end.getParagraphEndIndex() + 1, offset, end.getRectF().top, end.getMeasuredHeight());
                }
                selectionState.chapterId = pageData.getChapterId();
                selectionState.startPointer = startCursor;
                selectionState.endPointer = endCursor;

                // 重新查找当前可见页面的划线项
                List<BaseMarkingLine> markingLines = findMarkingLines(selectionState);
                if (markingLines.isEmpty()) {
                    // Without cached lines the pressed line is highlighted but not in selectedLines,
                    // so the reset after this failure would miss it.
                    for (BaseMarkingLine line : baseMarkingLines) {
                        clearSpans(line, SearchHighlightSpan.class);
                    }
                    return false;
                }
                selectionState.visibleLines = markingLines;

                // 如果选中段落的首部或尾部在其他页面，就让指针落在当前可见的首行或尾行
                // 首部
                BaseMarkingLine firstMarkingLine = markingLines.get(0);
                // When the paragraph begins on an earlier page, the first visible highlighted line
                // of that paragraph lies after the start line, so only the pointer's current line
                // and position move there. The anchor stays, and dragHandle re-anchors it later.
                if (firstMarkingLine != null
                        && firstMarkingLine.getParagraphIndex() == start.getParagraphIndex()
                        && firstMarkingLine.getParagraphStartIndex() > start.getParagraphEndIndex()) {
                    Logger.logD(TAG, "选中段落，向前跨页");
                    startCursor.setCurrentLine(firstMarkingLine);
                    startCursor.setPosition(firstMarkingLine.getOffsets()[0], firstMarkingLine.getRectF().top);
                }

                // 尾部
                BaseMarkingLine lastMarkingLine = markingLines.get(markingLines.size() - 1);
                // Mirror of the start case: a paragraph that ends on a later page puts the end
                // pointer on the last visible highlighted line, at its final boundary.
                if (lastMarkingLine != null
                        && lastMarkingLine.getParagraphIndex() == end.getParagraphIndex()
                        && lastMarkingLine.getParagraphEndIndex() < end.getParagraphStartIndex()) {
                    Logger.logD(TAG, "选中段落，向后跨页");
                    endCursor.setCurrentLine(lastMarkingLine);
                    endCursor.setPosition(lastMarkingLine.getOffsets()[lastMarkingLine.getOffsets().length - 1], lastMarkingLine.getRectF().top);
                }
                invalidateAndRecycle();
                return true;
            }
        }
        return false;
    }

    /**
     * 根据划线区间集合 进行划线
     */
    private List<BaseMarkingLine> collectLinesForBlock(PageData pageData, TargetTextBlock textBlock) {
        if (pageData == null || textBlock == null) {
            return Collections.emptyList();
        }

        List<AbsLine> lineList = pageData.getLineList();
        StringBuilder selectedText = new StringBuilder();
        List<BaseMarkingLine> markingLines = new ArrayList<>();

        int startIndex = textBlock.startOffsetInPara;
        int endIndex = textBlock.endOffsetInPara;
        int paraIdx = -1;

        for (AbsLine line : lineList) {
            if (!(line instanceof LineText)) {
                continue;
            }
            LineText lineText = (LineText) line;
            // 过滤不可划线的样式
            if (lineText.getTextType() != 2) {
                continue;
            }

            // Lines with paragraph id −1 belong to no paragraph and are skipped.
            paraIdx = lineText.getParagraphId();
            if (paraIdx == -1) {
                continue;
            }

            // 超出段落跳出循环
            if (paraIdx > textBlock.endParaId) {
                break;
            }

            int paraItemStart = lineText.getParagraphStartIndex();
            int paraItemEnd = lineText.getParagraphEndIndex();

            //分为两种大情况 一段式起止  两段式起止
            // 一段式起止
            if (textBlock.startParaId == textBlock.endParaId) {
                // Takes lines whose index range overlaps the block. Example: a line covering
                // 10..19 and a block 12..15 give span 2..6; the start pointer sits at offsets[2]
                // with offset 12, and the end pointer at offsets[6] with offset 16.
                if (lineText.getParagraphId() == textBlock.startParaId && startIndex <= paraItemEnd && paraItemStart <= endIndex) {
                    int lineStartIndex = 0;
                    int lineEndIndex = paraItemEnd - paraItemStart + 1;
                    //处理段头
                    if (startIndex >= paraItemStart && startIndex <= paraItemEnd) {
                        lineStartIndex = startIndex - paraItemStart;
                        startCursor = new MarkingPointer(framePager.getContext(), colors, lineText, startIndex, lineText.getOffsets()[lineStartIndex], lineText.getRectF().top, lineText.getMeasuredHeight());
                    }
                    // 处理段尾
                    if (endIndex <= paraItemEnd) {
                        lineEndIndex = endIndex - paraItemStart + 1;
                        // The end handle keeps the exclusive end, as everywhere else, so a later
                        // drag does not drop the last character.
                        endCursor = new MarkingPointer(framePager.getContext(), colors, lineText, endIndex + 1, lineText.getOffsets()[lineEndIndex], lineText.getRectF().top, lineText.getMeasuredHeight());
                    }
                    applySpan(lineText, lineStartIndex, lineEndIndex);
                    selectedText.append(lineText.getText().toString().substring(lineStartIndex, lineEndIndex));
                    markingLines.add(lineText);
                }
            }
            else if (textBlock.startParaId < textBlock.endParaId) {
                // In the start paragraph, lines before the start offset are skipped, the line
                // holding it is taken from the offset to its end, and later lines are taken whole.
                if (textBlock.startParaId == paraIdx) {
                    if (startIndex > paraItemEnd) {
                        continue;
                    }

                    if (startIndex >= paraItemStart && startIndex <= paraItemEnd) {
                        int lineStartIndex = startIndex - paraItemStart;
                        int lineEndIndex = paraItemEnd - paraItemStart + 1;
                        startCursor = new MarkingPointer(framePager.getContext(), colors, lineText, startIndex, lineText.getOffsets()[lineStartIndex], lineText.getRectF().top, lineText.getMeasuredHeight());
                        applySpan(lineText, lineStartIndex, lineEndIndex);
                        selectedText.append(lineText.getText().toString().substring(lineStartIndex, lineEndIndex));
                        markingLines.add(lineText);
                        continue;
                    }

                    if (startIndex < paraItemStart) {
                        int lineEndIndex = paraItemEnd - paraItemStart + 1;
                        applySpan(lineText, 0, lineEndIndex);
                        selectedText.append(lineText.getText().toString());
                        markingLines.add(lineText);
                        continue;
                    }

                }
                else if (textBlock.endParaId == paraIdx) {
                    // In the end paragraph, lines are taken whole until the one holding the end
                    // offset, which is cut just after that character; a line starting past the
                    // offset ends the walk.
                    if (paraItemStart > textBlock.endOffsetInPara) {
                        break;
                    }

                    if (textBlock.endOffsetInPara <= paraItemEnd) {
                        int lineEndIndex = textBlock.endOffsetInPara - paraItemStart + 1;
                        applySpan(lineText, 0, lineEndIndex);
                        selectedText.append(lineText.getText().toString().substring(0, lineEndIndex));
                        // Exclusive end for the handle, as above.
                        endCursor = new MarkingPointer(framePager.getContext(), colors, lineText, textBlock.endOffsetInPara + 1, lineText.getOffsets()[lineEndIndex], lineText.getRectF().top, lineText.getMeasuredHeight());
                        markingLines.add(lineText);
                        continue;
                    }
                    else {
                        int lineEndIndex = paraItemEnd - paraItemStart + 1;
                        applySpan(lineText, 0, lineEndIndex);
                        selectedText.append(lineText.getText().toString().substring(0, lineEndIndex));
                        markingLines.add(lineText);
                        continue;
                    }
                }
                else if (paraIdx > textBlock.startParaId) {
                    int lineEndIndex = paraItemEnd - paraItemStart + 1;
                    applySpan(lineText, 0, lineEndIndex);
                    selectedText.append(lineText.getText().toString().substring(0, lineEndIndex));
                    markingLines.add(lineText);
                }
            }

        }

        // The text is the plain concatenation of the highlighted pieces, with no separators
        // between lines or paragraphs.
        selectionState.selectedLines = markingLines;
        selectionState.selectedText = selectedText.toString();
        return markingLines;
    }


    /**
     * Side effect: on a hit, the point's y is shifted by the view's translated top into page
     * coordinates, and a miss leaves it untouched for the next view. Example: a next view at
     * y=1200 and a touch at 1500 leave y at 300.
     */
    private boolean isPointInView(View view, PointF point) {
        view.getGlobalVisibleRect(tempRect);
        if (tempRect.contains((int) point.x, (int) point.y)) {
            // FramePager moves its pages by translation, so a page's top in the pager is getY().
            int top = (int) view.getY();
            point.y -= top;
            return true;
        }
        return false;
    }

    /**
     * In scroll mode it tries the current, then the next, then the previous view, returning null
     * if none holds the point; in paged modes it always returns the current page without shifting
     * the point.
     */
    private PageData findPageAt(AbsPageContainer pageController, PointF point) {
        if (isScrollMode()) {
            if (isPointInView(pageController.getCurrentView(), point)) {
                return pageController.getCurrentPage();
            }
            else if (isPointInView(pageController.getNextView(), point)) {
                return pageController.getNextPage();
            }
            else if (isPointInView(pageController.getPrevView(), point)) {
                return pageController.getPrevPage();
            }
            else {
                return null;
            }
        }
        else {
            return pageController.getCurrentPage();
        }
    }

    /**
     * 获取一个自然段的所有行
     */
    protected List<BaseMarkingLine> collectParagraphLines(PageData pageData, BaseMarkingLine pressLineItem) {
        StringBuilder selectedText = new StringBuilder();
        List<BaseMarkingLine> baseMarkingLines = new ArrayList<>();

        applySpan(pressLineItem, 0, pressLineItem.getText().length());
        baseMarkingLines.add(pressLineItem);
        selectedText.append(pressLineItem.getText());

        ReaderPageManager readerPageManager = (ReaderPageManager) framePager.getController();
        if (readerPageManager == null) {
            return baseMarkingLines;
        }
        List<AbsLine> lines = readerPageManager.getCachedLines(pageData.getChapterId());
        if (lines == null) {
            Logger.error("line list is null, chapterId is %s", pageData.getChapterId());
            return baseMarkingLines;
        }

        int itemIndex = lines.indexOf(pressLineItem);
        int targetParaIndex = pressLineItem.getParagraphIndex();
        // Both scans run to the ends of the list rather than stopping at the paragraph's edge, so
        // every line with the same paragraph index is taken.
        for (int i = itemIndex - 1; i >= 0; --i) {
            AbsLine upItem = lines.get(i);
            if (upItem instanceof BaseMarkingLine && ((BaseMarkingLine) upItem).getParagraphIndex() == targetParaIndex) {
                applySpan((BaseMarkingLine) upItem, 0, ((BaseMarkingLine) upItem).getText().length());
                baseMarkingLines.add(0, (BaseMarkingLine) upItem);
                selectedText.insert(0, ((BaseMarkingLine) upItem).getText());
            }
        }

        for (int i = itemIndex + 1; i < lines.size(); ++i) {
            AbsLine downItem = lines.get(i);
            if (downItem instanceof BaseMarkingLine && ((BaseMarkingLine) downItem).getParagraphIndex() == targetParaIndex) {
                applySpan((BaseMarkingLine) downItem, 0, ((BaseMarkingLine) downItem).getText().length());
                baseMarkingLines.add((BaseMarkingLine) downItem);
                selectedText.append(((BaseMarkingLine) downItem).getText());
            }
        }

        selectionState.selectedLines = baseMarkingLines;
        selectionState.selectedText = selectedText.toString();
        Logger.info("选中段落: %d, 总共%d行.", targetParaIndex, baseMarkingLines.size());

        return baseMarkingLines;
    }

    /**
     * 只选中按下的这一行
     */
    protected List<BaseMarkingLine> singleLineSelection(BaseMarkingLine pressLineItem) {
        List<BaseMarkingLine> baseMarkingLines = new ArrayList<>();
        applySpan(pressLineItem, 0, pressLineItem.getText().length());
        baseMarkingLines.add(pressLineItem);
        selectionState.selectedLines = baseMarkingLines;
        selectionState.selectedText = pressLineItem.getText().toString();
        return baseMarkingLines;
    }


    /**
     * 根据首尾指针重新设置划线
     */
    private void refreshSelectionForChapter(String chapterId) {
        for (BaseMarkingLine baseMarkingLine : selectionState.selectedLines) {
            clearSpans(baseMarkingLine, SearchHighlightSpan.class);
        }
        List<BaseMarkingLine> markingLines = new ArrayList<>();
        ReaderPageManager readerPageManager = (ReaderPageManager) framePager.getController();
        if (readerPageManager == null) {
            return;
        }
        List<AbsLine> lineList = readerPageManager.getCachedLines(chapterId);
        if (lineList == null) {
            Logger.error("line list is null, chapterId is %s", chapterId);
            return;
        }

        BaseMarkingLine start = startCursor.getAnchorLine();
        BaseMarkingLine end = endCursor.getAnchorLine();
        // Middle lines are taken by position in the cached chapter list, so pointers on different
        // pages still cover every line between them.
        int startIndex = lineList.indexOf(start);
        int endIndex = lineList.indexOf(end);
        StringBuilder selectedText = new StringBuilder();
        if (startIndex == endIndex) {
            int spanBegin = startCursor.getOffsetInPara() - start.getParagraphStartIndex();
            int spanEnd = endCursor.getOffsetInPara() - end.getParagraphStartIndex();
            applySpan(start, spanBegin, spanEnd);
            markingLines.add(start);
            appendTextRange(selectedText, start.getText(), spanBegin, spanEnd);
        }
        else {
            // 添加开始行
            int spanBegin = startCursor.getOffsetInPara() - start.getParagraphStartIndex();
            int spanEnd = start.getText().length();
            applySpan(start, spanBegin, spanEnd);
            markingLines.add(start);
            appendTextRange(selectedText, start.getText(), spanBegin, spanEnd);

            // 添加中间的行
            for (int i = startIndex + 1; i < endIndex; ++i) {
                AbsLine line = lineList.get(i);
                if (line instanceof BaseMarkingLine) {
                    BaseMarkingLine markingLine = (BaseMarkingLine) line;
                    markingLines.add(markingLine);
                    applySpan(markingLine, 0, markingLine.getText().length());
                    // A line whose paragraph start index is 0 opens a paragraph, so a newline goes
                    // before its text in the copied selection.
                    if (markingLine.getParagraphStartIndex() == 0) {
                        selectedText.append("\n");
                    }
                    selectedText.append(markingLine.getText());
                }
            }

            //处理尾部的行
            markingLines.add(end);
            spanEnd = endCursor.getOffsetInPara() - end.getParagraphStartIndex();
            applySpan(end, 0, spanEnd);
            if (end.getParagraphStartIndex() == 0) {
                selectedText.append("\n");
            }
            appendTextRange(selectedText, end.getText(), 0, spanEnd);
        }

        selectionState.selectedLines = markingLines;
        selectionState.selectedText = selectedText.toString();
    }


    /**
     * Invalid ranges are logged and skipped rather than thrown, using the same bounds as
     * applySpan.
     */
    private void appendTextRange(StringBuilder stringBuilder, CharSequence text, int start, int end) {
        if (start < 0 || end > text.length() || start >= end) {
            Logger.logI(TAG, "invalid text(%d, %d): %s", start, end, text);
        }
        else {
            stringBuilder.append(text.subSequence(start, end));
        }

    }

    /**
     * 设置Span
     */

    private void applySpan(BaseMarkingLine baseMarkingLine, int start, int end) {
        if (start < 0 || end > baseMarkingLine.getText().length() || start >= end) {
            Logger.logI(TAG, "invalid span(%d, %d): %s", start, end, baseMarkingLine.getText().toString());
        }
        else {
            baseMarkingLine
                    .toSpannable()
                    .setSpan(new SearchHighlightSpan(framePager.getContext(), colors), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }


    /**
     * Removes every span of the given class over the whole text; text that is not Spannable is
     * left as it is.
     */
    public static <T> void clearSpans(BaseMarkingLine pressLineItem, Class<T> clazz) {
        CharSequence line = pressLineItem.getText();
        if (line instanceof Spannable) {
            Spannable spannable = (Spannable) line;
            T[] spans = spannable.getSpans(0, line.length(), clazz);
            for (T span : spans) {
                spannable.removeSpan(span);
            }
        }
    }

    /**
     * 更新指针位置
     */
    private void updateDragSelection(PageData pageData, PointF point) {
        if (!isActiveSelection()) {
            if (isSelected()) {
                Logger.logD(TAG, "没有拖动指针，取消划线模式");
                resetSelection();
            }
            return;
        }

        AbsPageContainer absPageContainer = framePager.getController();
        if (draggingCursor != null && absPageContainer != null && absPageContainer.getReaderClient() != null) {
            List<AbsLine> itemList = pageData.getLineList();
            BaseMarkingLine lineItem = null;
            // 找到最接近指针的行
            boolean topSliced = true;
            for (int i = 0; i < itemList.size(); ++i) {
                if (!(itemList.get(i) instanceof BaseMarkingLine)) {
                    continue;
                }
                BaseMarkingLine markingLine = (BaseMarkingLine) itemList.get(i);

                // 文本行只有指定类型的才参与划线
                if (markingLine instanceof LineText) {
                    if (((LineText) markingLine).getTextType() != 2) {
                        continue;
                    }
                }

                // 页头的时候， 要判定指针是否小于第一项的顶点的位置， 如果小于， 则就将这一项作为选中项
                if (topSliced) {
                    //页头
                    if (point.y < markingLine.getRectF().top) {
                        lineItem = markingLine;
                        break;
                    }
                    else {
                        topSliced = false;
                    }
                }

                // 页尾， 直接判定最后一项
                if (i == itemList.size() - 1
                        && point.y > markingLine.getRectF().bottom) {
                    lineItem = markingLine;
                    break;
                }

                // 判定点是否在这一项的中间
                RectF itemRect = markingLine.getRectF();
                // Spans the whole pager width, so only y decides the line.
                tempRectF.set(0, itemRect.top - markingLine.getMarginTop(), framePager.getWidth(), itemRect.bottom + markingLine.getMarginBottom());
                if (tempRectF.contains(point.x, point.y)) {
                    lineItem = markingLine;
                    break;
                }
            }
            updateHandleSelection(pageData, lineItem);
        }
    }


    /**
     * 更新指针坐标
     */
    private void updateHandleSelection(PageData pageData, BaseMarkingLine targetLine) {
        if (startCursor == null || endCursor == null || draggingCursor == null || targetLine == null) {
            return;
        }

        SelectPointInfo pointInfo = targetLine.handleSelection(lastTouchPoint.x);
        // 不允许两个指针落在同一位置
        if (pointInfo != null) {
            if (isStartCursorDragged()) {
                if (pointInfo.paraIndex == endCursor.getParagraphIndex()
                        && pointInfo.offsetInPara == endCursor.getOffsetInPara()) {
                    Logger.i("指针不能选中同一个位置");
                    return;
                }
            }
            else {
                if (pointInfo.paraIndex == startCursor.getParagraphIndex()
                        && pointInfo.offsetInPara == startCursor.getOffsetInPara()) {
                    Logger.i("指针不能选中同一个位置");
                    return;
                }
            }

            draggingCursor.setAnchorLine(targetLine);
            draggingCursor.setPosition(pointInfo.x, pointInfo.y);
            draggingCursor.setOffsetInPara(pointInfo.offsetInPara);

            // 处理指针交换
            normalizeHandles();
            //更新划线文本内容和分割线坐标
            refreshSelectionForChapter(pageData.getChapterId());
        }
        invalidateAndRecycle();
    }

    /**
     * 处理指针交换
     */
    private void normalizeHandles() {
        if (startCursor != null && endCursor != null) {
            // 如果起始位置在后，交换两个指针
            int sLineIdx = startCursor.getAnchorLine().getParagraphIndex();
            int eLineIdx = endCursor.getAnchorLine().getParagraphIndex();
            if (sLineIdx > eLineIdx
                    || (sLineIdx == eLineIdx && startCursor.getOffsetInPara() > endCursor.getOffsetInPara())) {
                if (isStartCursorDragged()) {
                    startCursor = endCursor;
                    endCursor = draggingCursor;
                }
                else {
                    endCursor = startCursor;
                    startCursor = draggingCursor;
                }
                selectionState.endPointer = endCursor;
                selectionState.startPointer = startCursor;
            }
            // A start offset past its line's paragraph end is pulled back to that end, so the
            // start pointer sits on a character of its own line.
            BaseMarkingLine startItem = startCursor.getAnchorLine();
            if (startCursor.getOffsetInPara() > startItem.getParagraphEndIndex()) {
                startCursor.setOffsetInPara(startItem.getParagraphEndIndex());
                int offsetInLine = Math.max(0, startCursor.getOffsetInPara() - startItem.getParagraphStartIndex());
                startCursor.setX(startItem.getOffsets()[offsetInLine]);
            }

            // An end offset at or before its line's start is pushed to start plus one, with x at
            // the second boundary, so the end pointer covers at least the line's first character.
            BaseMarkingLine endItem = endCursor.getAnchorLine();
            if (endCursor.getOffsetInPara() <= endItem.getParagraphStartIndex() && endItem.getText().length() > 0) {
                endCursor.setOffsetInPara(endItem.getParagraphStartIndex() + 1);
                endCursor.setX(endItem.getOffsets()[1]);
            }
        }
    }

    /**
     * The edge zone is the viewport inset by twice handleRadius. In scroll modes it auto-scrolls
     * forward below the inner bottom, backward above the inner top, and stops elsewhere. In paged
     * modes only the bottom-right or top-left corner schedules a turn. Example: a 1080×1920
     * viewport with handleRadius 45 gives an inner rect of 90..990 × 90..1830, so a finger at
     * (1000,1850) schedules a forward turn.
     */
    private void checkEdgeScroll(PageData pageData, float x, float y) {
        if (pageTurnPending) {
            return;
        }
        AbsPageContainer absPageContainer = framePager.getController();
        if (absPageContainer == null || absPageContainer.getReaderClient() == null) {
            return;
        }

        Rect pageRect = absPageContainer.getReaderClient().getViewport().getViewport();
        tempRectF.set(pageRect);
        tempRectF.inset(handleRadius * 2, handleRadius * 2);
        if (isScrollMode()) {
            if (y >= tempRectF.bottom) {
                startAutoScroll(pageData, true);
            }
            else if (y <= tempRectF.top) {
                startAutoScroll(pageData, false);
            }
            else {
                stopAnimation();
            }
        }
        else {
            if (x >= tempRectF.right && y >= tempRectF.bottom) {
                // At most one turn is queued, and leaving the corner before the second passes
                // cancels it.
                if (!handler.hasMessages(TURN_PAGE)) {
                    Message message = Message.obtain();
                    message.what = TURN_PAGE;
                    message.obj = true;
                    handler.sendMessageDelayed(message, 1000);
                }
            }
            else if (x <= tempRectF.left && y <= tempRectF.top) {
                if (!handler.hasMessages(TURN_PAGE)) {
                    Message message = Message.obtain();
                    message.what = TURN_PAGE;
                    message.obj = false;
                    handler.sendMessageDelayed(message, 1000);
                }
            }
            else {
                if (handler.hasMessages(TURN_PAGE)) {
                    handler.removeMessages(TURN_PAGE);
                }
            }
        }
    }

    /**
     * Modes 4 and 5 take the scroll-mode branches throughout this class; every other mode takes
     * the paged branches.
     */
    private boolean isScrollMode() {
        int pageTurnMode = framePager.getController().getReaderClient().getConfig().getPageTurnMode();
        return pageTurnMode == 4 || pageTurnMode == 5;
    }

    /**
     * 翻页后在新页面上继续拖动划线
     */
    private void turnPageAndExtend(final boolean forward) {
        final AbsPageContainer absPageContainer = framePager.getController();
        if (absPageContainer == null || absPageContainer.getReaderClient() == null) {
            return;
        }
        PageData currentPage = absPageContainer.getCurrentPage();
        PageData targetPage;
        if (forward) {
            targetPage = absPageContainer.getNextPage();
        }
        else {
            targetPage = absPageContainer.getPrevPage();
        }
        if (targetPage == null) {
            return;
        }
        // 业务层不允许跨页选中
        if (selectionListener != null && !selectionListener.allowCrossPageSelection(selectionState, currentPage, targetPage)) {
            return;
        }
        pageTurnPending = true;
        absPageContainer.getReaderClient().getEventBus().addListener(new Listener<PageSelectedArgs>() {
            @Override
            public void onEvent(PageSelectedArgs args) {
                // The listener removes itself on the first PageSelectedArgs and lowers the pending
                // flag before checking the mode, so a drag that has already ended still leaves no
                // listener behind.
                pageTurnPending = false;
                absPageContainer.getReaderClient().getEventBus().removeListener(this);
                if (selectionMode != MODE_DRAGGING) {
                    Logger.logD(TAG, "不是拖动状态了，跨页后停止划线");
                    return;
                }
                PageData pageData = args.getData();
                // Only on an original page does the dragged pointer jump to a line the finder
                // picks on the new page, passed to updateHandleSelection.
                if (pageData.isOriginalPage()) {
                    updateHandleSelection(args.getData(), forward
                            ? MarkingLineFinder.findLineForNextPage(pageData)
                            : MarkingLineFinder.findLineForPrevPage(pageData));
                }
            }
        });
        if (forward) {
            framePager.turnToNextPage(true);
        }
        else {
            framePager.turnToPrevPage(true);
        }
    }

    /**************************************************************************************************/

    /**
     * 找到划线的所有物理行
     */
    public List<BaseMarkingLine> findMarkingLines(MarkingInfo markingInfo) {
        return findMarkingLines(markingInfo, SearchHighlightSpan.class);
    }

    /**
     * 找到划线的所有物理行
     */
    public List<BaseMarkingLine> findMarkingLines(MarkingInfo markingInfo, Class<? extends AbsSpan> spanClass) {
        List<BaseMarkingLine> markingLines = new ArrayList<>();
        if (markingInfo == null || markingInfo.selectedLines == null || markingInfo.selectedLines.isEmpty()) {
            return markingLines;
        }

        AbsPageContainer pageController = framePager.getController();
        if (pageController == null) {
            return markingLines;
        }

        markingInfo.startY = -1;
        markingInfo.endY = -1;

        View currentView = pageController.getCurrentView();
        // Negative when the current page is scrolled up and the next page shows below it; positive
        // when the previous page shows above it.
        int viewTop = (int) currentView.getY(); //currentView的顶部距离父布局顶部
        if (!isScrollMode() || viewTop == 0) {
            // 当前页的划线信息
            for (AbsLine item : pageController.getCurrentPage().getLineList()) {
                if (isMarkingLine(item, spanClass)) {
                    markingLines.add((BaseMarkingLine) item);
                }
            }
            if (!markingLines.isEmpty()) {
                markingInfo.startY = markingLines.get(0).getRectF().top;
                markingInfo.endY = markingLines.get(markingLines.size() - 1).getRectF().bottom;
            }
        }
        else {
            // Example with the view at y=−300: a current line spanning 500..540 gives startY 200
            // and endY 240, and a next-page line ending at 100 in a 1920px view gives endY 1720.
            int curPageTop = Math.abs(viewTop);// 绝对值
            if (viewTop < 0) {
                PageData nextPageData = pageController.getNextPage();
                // 找到当前页露出部分的行 （curview）
                for (AbsLine item : pageController.getCurrentPage().getLineList()) {
                    if (item.getRectF().bottom >= curPageTop && isMarkingLine(item, spanClass)) {
                        markingLines.add((BaseMarkingLine) item);
                    }
                }
                if (!markingLines.isEmpty()) {
                    markingInfo.startY = markingLines.get(0).getRectF().top - curPageTop;
                    markingInfo.endY = markingLines.get(markingLines.size() - 1).getRectF().bottom - curPageTop;
                }

                if (nextPageData != null) {
                    // 找到下一页露出部分的行 （nextview）
                    for (AbsLine item : nextPageData.getLineList()) {
                        if (item.getRectF().top <= curPageTop && isMarkingLine(item, spanClass)) {
                            markingLines.add((BaseMarkingLine) item);
                            // Any next-page match invalidates endY so it is recomputed from the
                            // last line in next-page terms; startY is recomputed only when the
                            // current page had no match.
                            markingInfo.endY = -1;
                        }
                    }
                    if (!markingLines.isEmpty()) {
                        if (markingInfo.startY == -1) {
                            markingInfo.startY = markingLines.get(0).getRectF().top + (currentView.getHeight() - curPageTop);
                        }
                        if (markingInfo.endY == -1) {
                            markingInfo.endY = markingLines.get(markingLines.size() - 1).getRectF().bottom + (currentView.getHeight() - curPageTop);
                        }
                    }
                }
            }
            else {
                // Example with the view at y=400 and height 1920: a previous-page line with top
                // 1600 gives startY 80, and a current line ending at 300 gives endY 700.
                PageData prePageData = pageController.getPrevPage();
                if (prePageData != null) {
                    // 找到上一页（prevview）
                    for (AbsLine item : prePageData.getLineList()) {
                        if (item.getRectF().bottom >= currentView.getHeight() - curPageTop && isMarkingLine(item, spanClass)) {
                            markingLines.add((BaseMarkingLine) item);

                        }
                    }
                }
                if (!markingLines.isEmpty()) {
                    markingInfo.startY = markingLines.get(0).getRectF().top - (currentView.getHeight() - curPageTop);
                    markingInfo.endY = markingLines.get(markingLines.size() - 1).getRectF().bottom - (currentView.getHeight() - curPageTop);
                }

                // 找到当前页（curview）
                for (AbsLine item : pageController.getCurrentPage().getLineList()) {
                    if (item.getRectF().top <= currentView.getHeight() - curPageTop && isMarkingLine(item, spanClass)) {
                        markingInfo.endY = -1;
                        markingLines.add((BaseMarkingLine) item);
                    }
                }
                if (!markingLines.isEmpty()) {
                    if (markingInfo.startY == -1) {
                        markingInfo.startY = markingLines.get(0).getRectF().top + curPageTop;
                    }
                    if (markingInfo.endY == -1) {
                        markingInfo.endY = markingLines.get(markingLines.size() - 1).getRectF().bottom + curPageTop;
                    }
                }
            }
        }
        Logger.logD(TAG, "y range is (" + markingInfo.startY + ", " + markingInfo.endY + ")");
        return markingLines;
    }


    /**
     * Delegates to the line's own check for spans of the given class; lines that are not marking
     * lines never match.
     */
    private boolean isMarkingLine(AbsLine item, Class<? extends AbsSpan> spanClass) {
        return item instanceof BaseMarkingLine && ((BaseMarkingLine) item).isMarkingLine(spanClass);
    }

}
