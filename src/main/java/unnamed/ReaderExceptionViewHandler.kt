/*
 * Supplies the loading and error views shown over reader pages and manages what sits on the top
 * layer of each page. Loading and error views come from the runtime's view host when one exists,
 * and otherwise from the superclass. Tapping the error view sends a local "novel.retry" broadcast.
 * On each page update, the stored progress view is re-themed, and a purchase web view is shown for
 * the first PurchaseLine while the other top-layer children are removed. The page is then passed
 * to the superclass unless a purchase web view is still loading, in which case the web view binds
 * the page itself.
 */
package unnamed

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import com.bytedance.novel.view.PurchaseWebView
import com.belnevio.reader.lib.model.PageViewUpdateArgs
import com.belnevio.reader.lib.widget.PageViewLayout

/**
 * 屏幕异常状态的view处理
 */
class ReaderExceptionViewHandler : LoadingStatePlugin() {
    private val logTag = "NovelSdk.ReaderExceptionViewHandler"
    private val loadingIconRes: Int = R.drawable.icon_loading_black

    override fun createProgressView(pageViewLayout: PageViewLayout?): View {
        // The host's view is added to the layout here; the superclass is used when the layout is
        // null or the host yields no view.
        val loadingView = pageViewLayout?.let { SdkRuntime.getInstance()?.viewHost?.createView(it.context)?.also { view -> it.addView(view) } }
        return if (loadingView != null) {
            loadingView
        } else {
            super.createProgressView(pageViewLayout)
        }
    }

    /**
     * The theme is applied only to LoadingStateView views, so a loading view from the image loader
     * keeps its own look.
     */
    override fun onProgressShown(view: View?) {
        super.onProgressShown(view)
        if (view is LoadingStateView) {
            view.setLoadingTheme(ThemeIndexHolder.currentTheme)
        }
    }

    override fun createErrorView(pageViewLayout: PageViewLayout?, throwable: Throwable): View {
        val errorView = pageViewLayout?.let { layout ->
            val view = SdkRuntime.getInstance()?.viewHost?.createPlaceholderView(layout.context)
            // The retry request goes out as a local broadcast, so only receivers registered with
            // the same LocalBroadcastManager see it.
            view?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SdkLogger.logDebug("Error", "Retry")
                    LocalBroadcastManager.getInstance(layout.context).sendBroadcast(Intent("novel.retry"))
                }
            })
            view?.let { layout.addView(it) }
            view
        }
        return if (errorView != null) {
            errorView
        } else {
            super.createErrorView(pageViewLayout, throwable)
        }
    }

    override fun onPageViewUpdate(args: PageViewUpdateArgs) {
        //设置progress
        val progress = args.viewLayout.getTag(R.id.reader_lib_progress_layout)
        // The progress view is kept as a tag on the layout, and each update applies the current
        // theme to it again.
        if (progress != null) {
            (progress as? View)?.let { onProgressShown(it) }
        }

        val showLayout = args.viewLayout.getTopView()
        var purchaseWebView: PurchaseWebView? = null
        val pageData = args.data
        if (pageData != null) {
            // Only the first PurchaseLine is used.
            for (line in pageData.lineList) {
                if (line is PurchaseLine) {
                    purchaseWebView = line.showPurchase(showLayout)
                    break
                }
            }
        }

        // With no purchase web view, every child of the top layer is removed. Otherwise the
        // children other than the web view are collected first, so removing them does not shift
        // the indices used during the scan.
        if (purchaseWebView == null) {
            showLayout.removeAllViews()
        } else {
            val viewList: MutableList<View> = ArrayList()
            //找出除网页外的所有子view
            val childCount: Int = showLayout.childCount
            for (index in 0 until childCount) {
                val childAt = showLayout.getChildAt(index)
                if (purchaseWebView != childAt) {
                    viewList.add(childAt)
                }
            }
            //遍历移除所有非要的view
            for (view in viewList) {
                // removeViewInLayout removes the view without requesting a new layout pass.
                showLayout.removeViewInLayout(view)
            }
        }

        val data = args.data
        if (data == null) {
            super.onPageViewUpdate(args)
            return
        }
        val error = data.getTag("key_reader_error_throwable")
        // Error pages and pages with no lines are always drawn by the superclass.
        if (error != null || data.lineList.isEmpty()) {
            super.onPageViewUpdate(args)
        } else {
            if (purchaseWebView != null) {
                // A ready web view lets the superclass update the page. One that is still loading
                // binds the page itself, and the superclass is skipped.
                if (purchaseWebView.isReady) {
                    SdkLogger.logWarning(logTag, "top web is ready :${purchaseWebView.detailInfo.title}")
                    super.onPageViewUpdate(args)
                } else {
                    purchaseWebView.bindPage(args.viewLayout, data)
                }
            } else {
                super.onPageViewUpdate(args)
            }
        }
    }
}
