/*
 * Lays out and paints one reader page. onPageViewMeasured splits the measured page rect into
 * content, header and footer rects and gives the content rect to the viewport; drawPage later
 * paints into the same rects: lines first, then the header title, the footer hook and an optional
 * extra drawer, with the time reported. The rects, the lazily set title width and one reused
 * render-args object carry state between calls. attachReaderClient must run before measuring or
 * drawing, since both reach the config through the client that release clears.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.InterceptPageData;
import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.model.UpdatableRenderArgs;
import com.belnevio.reader.lib.widget.PageView;

import java.util.List;
import java.util.Locale;

// 页面绘制的默认实现，负责正文、页眉标题和页脚区域
public class DefaultPageDecorator implements PageDecorator {
    /**
     * Set by attachReaderClient and set to null by release; getConfig, drawTitle, formatPercent
     * and createRenderArgs all read it.
     */
    protected ReaderClient readerClient;

    /**
     * Written in place by onPageViewMeasured; drawLines also outlines it in debug builds.
     */
    protected final Rect contentRect = new Rect();
    protected final Rect headerRect = new Rect();
    protected final Rect footerRect = new Rect();
    protected int pageIndex;
    private PageDrawer pageDrawer;
    /**
     * Any value of zero or below, including one passed to setTitleMaxWidth, counts as unset and
     * becomes 200dp at the next title draw.
     */
    protected int titleMaxWidth = -1;

    @Override
    public void attachReaderClient(ReaderClient client) {
        this.readerClient = client;
        // The hook runs after the field is set, so overrides of onAttached can already call
        // getConfig.
        onAttached();
    }

    protected void onAttached() {
    }

    protected ReaderConfig getConfig() {
        return readerClient.getConfig();
    }

    /**
     * Final. Subclasses hook in through onRectChanged, before the rects are computed, and
     * onViewBound, after them but before the viewport is updated.
     */
    @Override
    public final void onPageViewMeasured(PageView pageView, Rect rect) {
        onRectChanged(pageView, rect);

        Context context = pageView.getContext();

        // getHeaderHeight is used as the header and footer height, and getStatusBarHeight as the
        // horizontal border.
        int headerHeight = getConfig().getHeaderHeight();
        int border = getConfig().getStatusBarHeight();
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;

        // Example: rect (0,0,1080,1920), header 40 and border 24 give content (24,40,1056,1880)
        // when not full screen, after which the top moves down by getLetterSpacing. Full screen
        // gives (24,0,1056,1920).
        contentRect.set(rect);
        // 全面屏的逻辑
        if (getConfig().isFullScreen()) {
            // Full screen insets only horizontally, and headerRect and footerRect keep their
            // previous values.
            contentRect.inset(border, 0);
        } else {
            // Otherwise top and bottom each lose the header height, leaving room for the header
            // and footer bands.
            contentRect.inset(border, headerHeight);

            // 非全面屏时另外计算页眉和页脚区域
            contentRect.top += getConfig().getLetterSpacing();

            // With the same numbers the header band starts as (24,0,1056,40) before the vertical
            // shifts below.
            headerRect.set(left, top, right, top + headerHeight);
            headerRect.inset(border, 0);
            // The top moves down by 15dp plus letter spacing and the bottom only by letter
            // spacing, so the band loses 15dp of height; drawTitle puts its baseline 16dp below
            // this top.
            headerRect.top += WindowUtils.dpToPx(context, 15.0F) + getConfig().getLetterSpacing();
            headerRect.bottom += getConfig().getLetterSpacing();

            // The footer is the bottom band, as tall as the header.
            footerRect.set(left, bottom - headerHeight, right, bottom);
            footerRect.inset(border, 0);
        }

        onViewBound(pageView);
        // Paging and line parsing measure against this rect, so it is set only after all insets
        // are applied.
        this.readerClient.getViewport().setRect(contentRect);
    }

    @Override
    public void onPageViewAttach(PageView pageView) {

    }

    @Override
    public void onPageViewDetach(PageView pageView) {

    }

    protected void onViewBound(PageView pageView) {

    }

    protected void onRectChanged(PageView pageView, Rect pageRect) {

    }

    @Override
    public void drawPage(PageData data, PageView pageView, Canvas canvas, TextPaint paint) {
        // Taken before any drawing, so the reported time covers lines, title, footer and the extra
        // drawer.
        long startTime = System.currentTimeMillis();
        drawLines(data, pageView, canvas, paint);
        drawTitle(data, pageView.getContext(), canvas, headerRect, paint);
        drawFooter(data, canvas, footerRect, pageView, paint);
        // The extra drawer runs last. It also runs in full-screen mode, which is the scroll mode,
        // or the selection handles would never be drawn there.
        if (pageDrawer != null) {
            pageDrawer.drawPage(canvas, pageView, data, paint);
        }

        StatisticsReporter.reportDuration("reader_sdk_page_draw", startTime);
    }

    /**
     * Draws nothing here. footerRect is only recomputed outside full-screen mode.
     */
    protected void drawFooter(PageData data, Canvas canvas, Rect footerRect, FrameLayout pageView, Paint paint) {

    }

    @Override
    public void setPageDrawer(PageDrawer pageDrawer) {
        this.pageDrawer = pageDrawer;
    }


    protected void drawTitle(PageData data, Context context, Canvas canvas, Rect headerRect, Paint paint) {
        if (this.shouldSkip(data)) {
            return;
        }
        // Checked separately because shouldSkip looks only at lines, mode and page type.
        if (TextUtils.isEmpty(data.getName())) {
            return;
        }
        String title = data.getName();
        // Reset so the style the last line left on the shared paint does not carry into the title.
        this.resetPaint(paint);
        paint.setColor(this.getConfig().getLightColor());
        paint.setTextSize(this.getTitleTextSize(context));
        // Defaults lazily to 200dp; a positive value from setTitleMaxWidth is kept.
        if (this.titleMaxWidth <= 0) {
            this.titleMaxWidth = WindowUtils.dpToPx(this.readerClient.getContext(), 200.0F);
        }
        // Example: with a 600 px limit and "..." measuring 30 px, breakText counts the leading
        // characters that fit in 570 px, say 20, and the title becomes those 20 characters plus
        // "...".
        if (paint.measureText(title) > this.titleMaxWidth) {
            String easeStr = "...";
            float easeWidth = paint.measureText(easeStr);
            // Cuts the title so that the kept text plus "..." fits within titleMaxWidth.
            int breakCount = paint.breakText(title, true, this.titleMaxWidth - easeWidth, null);
            title = title.substring(0, breakCount) + easeStr;
        }

        canvas.drawText(title, headerRect.left, headerRect.top + WindowUtils.dpToPx(context, 16.0F), paint);

    }

    public boolean shouldSkip(PageData pageData) {
        // No title for a missing or empty page, in full-screen mode, or on intercept pages.
        return pageData == null || pageData.getLineList().isEmpty() || getConfig().isFullScreen() || pageData instanceof InterceptPageData;
    }

    public void setTitleMaxWidth(int maxWidth) {
        this.titleMaxWidth = maxWidth;
    }

    protected float getTitleTextSize(Context context) {
        return WindowUtils.spToPx(context, 14.0F);
    }

    @Override
    public void release() {
        // After this, getConfig and drawing throw on the null client until attachReaderClient runs
        // again.
        this.readerClient = null;
    }


    protected void drawLines(PageData pageData, PageView pageView, Canvas canvas, TextPaint paint) {
        if (pageData == null) {
            return;
        }

        // An empty list draws nothing here, but drawPage still runs the title, footer and extra
        // drawer steps.
        List<AbsLine> lineList = pageData.getLineList();

        // 文本渲染调用AbsLine的渲染
        for (AbsLine line : lineList) {
            // The paint is reset before every line so one line's style cannot leak into the next.
            resetPaint(paint);
            line.dispatchRender(createRenderArgs(pageData, pageView, canvas, paint));

            // 调试时描出行和正文区域的边框
            if (Logger.isDebug()) {
                // The style is saved and restored so the outline pass leaves the paint as the line
                // left it.
                Paint.Style style = paint.getStyle();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(line.getRectF(), paint);
                canvas.drawRect(contentRect, paint);
                paint.setStyle(style);
            }
        }
    }

    /**
     * reset clears all flags, so anti-aliasing is switched back on.
     */
    protected void resetPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(null);
    }

    protected String formatProgress(Context context, PageData pagedata) {
        // Context is not passed on, so the result is "" whenever the chapter count or the page
        // count is zero.
        return formatPercent(pagedata);
    }

    /**
     * Whole chapters before this one plus this chapter's share up to the page. Example: chapter
     * index 2 of 10, page index 4 of 5 gives 0.2 + 0.1 = "30.00%". An unknown chapter (-1) gives
     * "".
     */
    private String formatPercent(PageData pageData) {
        int chapterCount = this.readerClient.getIndexProvider().getChapterCount();
        // Both counts are checked before either division.
        if (pageData.getCount() != 0 && chapterCount != 0) {
            int chapterIndex = this.readerClient.getIndexProvider().getChapterIndex(pageData.getChapterId());
            float currentChapterBasePercent = (float) chapterIndex / chapterCount;
            // (index+1)/count minus index/count is one chapter's width, scaled by (page
            // index+1)/page count, so a chapter's last page reaches the next chapter's base.
            float currentChapterPagePercent = ((float) (chapterIndex + 1) / chapterCount - currentChapterBasePercent) * (pageData.getIndex() + 1) / pageData.getCount();
            // Locale.getDefault picks the decimal separator, so some locales print "30,00%".
            return currentChapterBasePercent >= 0.0F && currentChapterPagePercent >= 0.0F ? String.format(Locale.getDefault(), "%.2f%%", (currentChapterBasePercent + currentChapterPagePercent) * 100.0F) : "";
        } else {
            return "";
        }
    }

    /**
     * Built lazily with the client current at that moment; a later attachReaderClient does not
     * replace the client it holds.
     */
    private UpdatableRenderArgs renderArgs;

    /**
     * One args object is reused for every line and page, with only its fields changing, so callers
     * must not keep it across calls.
     */
    private ReaderViewHost createRenderArgs(PageData pageData, PageView pageView, Canvas canvas, TextPaint paint) {
        if (renderArgs == null) {
            // The empty id given here is always overwritten below before the object is returned.
            renderArgs = new UpdatableRenderArgs(readerClient, "", pageView, canvas, paint);
        }

        // Chapter id with the page index appended, e.g. "c1" and 2 give "c12".
        String uniqueId = pageData.getChapterId() + pageData.getIndex();
        // Every line of a page gets the same id, so it marks the page, not the line.
        renderArgs.setUniqueId(uniqueId);
        renderArgs.setFrameLayout(pageView);
        renderArgs.setCanvas(canvas);
        renderArgs.setPaint(paint);
        return renderArgs;
    }
}
