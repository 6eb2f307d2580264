/*
 * Decides, on each page view update, whether a page layout shows an error placeholder, a loading
 * placeholder or the page content. Each placeholder view is built on first use by an overridable
 * factory method and cached as a tag on its layout. After that it is only switched between VISIBLE
 * and GONE, and at most one of the two is visible at a time. The onErrorShown and onProgressShown
 * hooks run every time a placeholder is shown, just before it becomes visible.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.model.PageViewUpdateArgs;
import com.belnevio.reader.lib.widget.PageViewLayout;

/**
 * 默认的loading占位，提供默认的error占位和loading占位实现
 */
public class LoadingStatePlugin implements PageViewUpdateListener {
    /**
     * Tag keys for the cached placeholder views; each layout keeps its own pair under these keys.
     */
    private static final int progressLayoutId = R.id.reader_lib_progress_layout;
    private static final int errorLayoutId = R.id.reader_lib_error_layout;
    protected ReaderClient readerClient;

    @Override
    public void attachReaderClient(ReaderClient client) {
        this.readerClient = client;
        onAttached();
    }

    @Override
    public void onPageViewUpdate(PageViewUpdateArgs args) {
        updateLayout(args.getViewLayout(), args.getData());
    }

    @Override
    public void release() {
        this.readerClient = null;
    }

    private void updateLayout(PageViewLayout pageViewLayout, PageData data) {
        // With no data the page content is cleared, but the placeholders keep whatever visibility
        // they had.
        if (data == null) {
            pageViewLayout.setPageData(null);
            return;
        } else {
            // An error takes priority over content: a page with a Throwable under this key shows
            // the error view even if it has lines.
            Object throwable = data.getTag("key_reader_error_throwable");
            if (throwable instanceof Throwable) {
                showError(pageViewLayout, (Throwable) throwable);
                pageViewLayout.setPageData(null);
            } else if (data.getLineList().isEmpty()) {
                showProgress(pageViewLayout);
                pageViewLayout.setPageData(null);
            } else {
                pageViewLayout.setPageData(data);
                hideStatusViews(pageViewLayout);
            }
        }
    }

    /*
     * 展示错误状态占位界面，用于加载失败等异常场景
     */
    private void showError(PageViewLayout layout, Throwable throwable) {
        // The loading view is hidden first so the two placeholders never show together.
        Object o = layout.getTag(progressLayoutId);
        if (o instanceof View) {
            View progressView = (View) o;
            progressView.setVisibility(View.GONE);
        }
        o = layout.getTag(errorLayoutId);
        if (o instanceof View) {
            View errorView = (View) o;
            // A cached view keeps the text it got when it was created, so onErrorShown is where a
            // new throwable's message can be applied.
            onErrorShown(errorView, throwable);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        View errorView = createErrorView(layout, throwable);
        onErrorShown(errorView, throwable);
        // The default createErrorView already adds the view, and adding a view that has a parent
        // throws, so this check only adds views that an override left detached.
        if (layout.indexOfChild(errorView) == -1) {
            layout.addView(errorView);
        }
        // Caching the view means later errors reuse it instead of building another.
        layout.setTag(errorLayoutId, errorView);
    }


    /**
     * 展示加载占位界面，针对于正在加载中的场景
     */
    private void showProgress(PageViewLayout layout) {
        Object o = layout.getTag(errorLayoutId);
        if (o instanceof View) {
            View errorView = (View) o;
            errorView.setVisibility(View.GONE);
        }
        o = layout.getTag(progressLayoutId);
        if (o instanceof View) {
            View progressView = (View) o;
            onProgressShown(progressView);
            progressView.setVisibility(View.VISIBLE);
            return;
        }
        View progressView = createProgressView(layout);
        onProgressShown(progressView);
        if (layout.indexOfChild(progressView) == -1) {
            layout.addView(progressView);
        }
        layout.setTag(progressLayoutId, progressView);
    }

    protected void onAttached() {
    }

    protected void onErrorShown(View errorView, Throwable throwable) {
    }

    protected View createErrorView(PageViewLayout fl, Throwable throwable) {
        TextView hintView = new TextView(fl.getContext());
        // 15sp converted to pixels and then set as a pixel size.
        float textSize = WindowUtils.spToPx(fl.getContext(), 15f);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        hintView.setText(throwable.getMessage());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        fl.addView(hintView, layoutParams);
        return hintView;
    }

    protected void onProgressShown(View progressView) {
    }

    protected View createProgressView(PageViewLayout fl) {
        ProgressBar progressBar = new ProgressBar(fl.getContext());
        // The spinner is a 100dp square centered in the layout.
        int size = WindowUtils.dpToPx(fl.getContext(), 100f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        fl.addView(progressBar, layoutParams);
        return progressBar;
    }

    private void hideStatusViews(PageViewLayout pageViewLayout) {
        // Both placeholders are hidden once real content is set.
        Object o = pageViewLayout.getTag(progressLayoutId);
        if (o instanceof View) {
            View progressView = (View) o;
            progressView.setVisibility(View.GONE);
        }
        o = pageViewLayout.getTag(errorLayoutId);
        if (o instanceof View) {
            View errorView = (View) o;
            errorView.setVisibility(View.GONE);
        }
    }
}
