/*
 * A reader page line that shows a recommended-book header: the book name, a caller-supplied info
 * string and a cover image above a divider. render attaches the lazily inflated view to the host's
 * FrameLayout, then fills in the book data. onVisible and onInVisible register and unregister a
 * listener that recolors the view on theme change. Colors come from ThemeIndexHolder.currentTheme,
 * not from the client.
 */
package unnamed

import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.novel.data.NovelSimpleInfo
import com.bytedance.novel.view.RoundedImageView
import com.belnevio.reader.lib.model.AbsLine

class FeedHeaderLine(
    private val client: ReaderClientWrapper,
    private val bookInfo: String?
) : AbsLine() {

    private val logTag = "NovelSdk.FeedHeaderLine"

    /**
     * Inflated on first access and returned by getView, so every use of view shares this one
     * instance.
     */
    private val feedHeaderViewLazy by lazy { inflateHeaderView() }
    /**
     * A single instance, so removeListener in onInVisible matches the listener added in onVisible.
     */
    private val themeReceiverLazy by lazy { createThemeListener() }

    /**
     * Set only after a successful bind, so a failed bind is retried on the next render.
     */
    private var dataBound = false

    override fun getMeasuredHeight(): Float {
        return client.context.resources.getDimension(R.dimen.novel_recommend_book_header_line_height)
    }

    override fun render(viewHost: ReaderViewHost) {
        attachView(viewHost.parent, view, rectF)
        bindBookInfo()
    }

    private fun inflateHeaderView(): View {
        return View.inflate(client.context, R.layout.recommend_book_header_line_view, null)
    }

    private fun createThemeListener(): FeedLineThemeListener {
        return FeedLineThemeListener(this, client)
    }

    override fun getView(): View {
        return feedHeaderViewLazy
    }

    /** 只绑定一次书名、信息和封面，失败时记录日志 */
    private fun bindBookInfo() {
        if (dataBound) return
        try {
            // Book data of another type throws here and falls into the catch, which leaves the
            // line unbound.
            val info = client.bookInfoProvider.getBookData() as NovelSimpleInfo
            val bookTv = view.findViewById<TextView>(R.id.recommend_book_header_book_name)
            val bookInfoTv = view.findViewById<TextView>(R.id.recommend_book_header_book_info)
            bookTv.text = info.bookName
            // A null info string is shown as a single space.
            bookInfoTv.text = bookInfo ?: " "
            view.findViewById<RoundedImageView>(R.id.recommend_book_header_cover).apply {
                radius = ReaderAdHelper.dpToPx(client.context, 2f)
                scaleType = ImageView.ScaleType.CENTER_CROP
                SdkRuntime.getInstance()?.viewHost?.loadImage(info.iconUrl, this)
            }
            dataBound = true
        } catch (e: Exception) {
            SdkLogger.logDebug(logTag, "bind view error:" + e)
        }
    }

    fun attachView(parent: FrameLayout?, targetView: View?, rect: RectF) {
        // If the view is already in this parent, nothing happens, and the theme is not reapplied.
        if (parent == null || targetView == null || targetView.parent === parent) {
            return
        }
        PageLineUtils.removeFromParent(targetView)

        // Existing FrameLayout params are reused as they are, so the top margin below is only
        // computed for a view that has none.
        val params: FrameLayout.LayoutParams = if (targetView.layoutParams is FrameLayout.LayoutParams) {
            targetView.layoutParams as FrameLayout.LayoutParams
        } else {
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                client.context.resources.getDimension(R.dimen.novel_recommend_book_header_line_height).toInt()
            ).apply {
                // Centers the novel_view_height content inside the line. With rect.top 100, line
                // height 120 and view height 80, topMargin is 100 + (120 - 80) / 2 = 120.
                topMargin = rect.top.toInt() + (measuredHeight.toInt() - client.context.resources.getDimension(R.dimen.novel_view_height).toInt()) / 2
            }
        }
        parent.addView(targetView, params)
        // Colors the view as soon as it is attached, so it matches the current theme before any
        // ThemeChangedEvent arrives.
        applyThemeColors()
    }

    override fun onVisible() {
        super.onVisible()
        client.eventBus.addListener(themeReceiverLazy)
    }

    override fun onInVisible() {
        super.onInVisible()
        client.eventBus.removeListener(themeReceiverLazy)
    }

    /**
     * Also called by FeedLineThemeListener. Uses color type 1 at full, 40% and 6% alpha for the
     * name, the info text and the divider.
     */
    fun applyThemeColors()
    {
        val bookNameTv = view.findViewById<TextView>(R.id.recommend_book_header_book_name)
        val bookInfoTv = view.findViewById<TextView>(R.id.recommend_book_header_book_info)
        val bookLineV = view.findViewById<ImageView>(R.id.recommend_book_header_line)

        bookNameTv.setTextColor(
            ThemeColors.getThemeColor(
                ThemeIndexHolder.currentTheme,
                1,
                1.0f
            )
        )

        bookInfoTv.setTextColor(
            ThemeColors.getThemeColor(
                ThemeIndexHolder.currentTheme,
                1,
                0.40f
            )
        )

        bookLineV.setBackgroundColor(
            ThemeColors.getThemeColor(
                ThemeIndexHolder.currentTheme,
                1,
                0.06f
            )
        )
    }
}
