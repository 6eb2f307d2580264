/*
 * Decorates reader pages by setting the content area's bottom edge, placing the header and battery
 * icon, and drawing the title, a chapter-based progress percentage, a clock and a battery gauge.
 * onViewBound must run before drawFooter, because it sets batteryRect, which the clock and gauge
 * are placed against. The battery level comes from the shared BatteryInfoHelper, and the icon
 * bitmap is cached per theme. Formatting progress also updates the companion's readProgress, which
 * other code can read.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.widget.FrameLayout
import com.bytedance.novel.view.docker.NovelReaderCustomView
import com.belnevio.reader.lib.model.PageData
import com.belnevio.reader.lib.widget.PageView
import java.util.Date
import java.util.Locale
import org.json.JSONObject

//负责页面信息绘制
class PageInfoDrawer : DefaultPageDecorator() {
	/**
	 * Holds the last fraction computed by formatPercent, from 0 to 1, and can be set only inside
	 * this class.
	 */
	companion object {
		var readProgress: Float = 0f
			private set
	}
	private val batteryHelper = BatteryInfoHelper.inst
	private val batteryInnerRect = Rect()

	override fun onRectChanged(singlePageView: PageView, pageRect: Rect) {
		//非isFullScreen时需减去底部自定义view的高度
		if (config.isFullScreen()) {
			pageRect.bottom = singlePageView.measuredHeight - singlePageView.paddingBottom
        } else {
            // The banner's height is subtracted only when the custom view exists and is enabled;
            // otherwise the bottom matches the full-screen case.
            if (customView != null) {
                if (customView?.isCustomViewEnabled() == true) {
                    pageRect.bottom =
                        singlePageView.measuredHeight - singlePageView.paddingBottom - customView!!.getMeasureHeight()
                } else {
                    pageRect.bottom = singlePageView.measuredHeight - singlePageView.paddingBottom
                }
            } else {
                pageRect.bottom = singlePageView.measuredHeight - singlePageView.paddingBottom
            }
        }

        SdkLogger.logInfo(
            "NovelSdk.NovelPageDrawHelper",
            "beforeCalculateRect ${pageRect.bottom} and ${customView?.isCustomViewEnabled()}"
        )
        super.onRectChanged(singlePageView, pageRect)
    }

    override fun onViewBound(singlePageView: PageView) {
        val context = singlePageView.context
        // Each call moves the header's top down by another 4dp.
        headerRect.top += WindowUtils.dpToPx(context, 4f).toInt()
        this.setTitleMaxWidth(WindowUtils.dpToPx(readerClient.getContext(), 200f).toInt())
        // At 3 pixels per dp, the icon box is 36 px tall and 69 px wide; with a footer centerY of
        // 500, it spans 482 to 518.
        val batteryIconHeight = WindowUtils.dpToPx(context, 12f).toInt()
        val batteryIconWidth = WindowUtils.dpToPx(context, 23f).toInt()
        // The icon box is left-aligned and vertically centred in footerRect.
        this.batteryRect.set(footerRect.left, footerRect.centerY() - batteryIconHeight / 2, footerRect.left + batteryIconWidth, footerRect.centerY() + batteryIconHeight / 2)
	}

    private var textHeight = -1
    override fun drawTitle(
        data: PageData?,
        context: Context?,
        canvas: Canvas?,
        rect: Rect?,
        paint: Paint?
    ) {
        if (paint != null) {
            // The title width is reset to the header width on every draw, replacing the 200dp
            // limit set in onViewBound.
            titleMaxWidth = headerRect.width()
            // The title's text height is measured only once, at the title's size, and only that
            // first call moves rect.top down by it.
            if (textHeight == -1 && rect != null) {
                paint.textSize = getTitleTextSize(context)
                textHeight = (paint.descent() - paint.ascent()).toInt()
                rect.top = rect.top + textHeight
            }
        }
        super.drawTitle(data, context, canvas, rect, paint)
    }

    private val batteryRect = Rect()
    override fun shouldSkip(data: PageData?): Boolean {
        //无内容或isFullScreen时不绘制
        if (data == null || data.lineList.isEmpty() || config.isFullScreen()) {
            return true
        }

        return false
    }

    override fun drawFooter(data: PageData?, canvas: Canvas, rect: Rect, singlePageView: FrameLayout, paint: Paint) {
        // Returns before drawing anything when data is a NovelReaderDefaultPlugin, or when
        // shouldSkip holds because the page is empty or the reader is full screen.
        if (data is NovelReaderDefaultPlugin || shouldSkip(data)) {
            return
        }
        val context = singlePageView.context

        paint.textSize = getTitleTextSize(context)
        paint.color = ThemeColors.getThemeColor(config.getTheme(), 1, 0.2f)

        val progress = if (data != null) (formatProgress(context, data) ?: "") else ""

        val fontHeight = paint.descent() - paint.ascent()
        if (progress.isNotEmpty()) {
            val progressWidth = paint.measureText(progress)
            val x = rect.right - progressWidth
            // The baseline centers the text vertically in rect. With top 1000, height 60, font
            // height 40 and descent 8, y is 1000 + 10 + 40 - 8 = 1042.
            val y = rect.top + (rect.height() - fontHeight) / 2 + fontHeight - paint.descent()
            //画文字
            paint.style = Paint.Style.FILL
            canvas.drawText(progress, x, y, paint)
        }

        val bannerConfig: JSONObject =
            readerClient.getManager(ReaderConfigManager::class.java).bannerConfig
        // The clock and battery are drawn only when the banner config's battery object has show
        // equal to "1"; a missing object draws neither.
        if (TextUtils.equals("1", bannerConfig.optJSONObject("battery")?.optString("show"))) {
			val timestamp = WindowUtils.formatDate(
				Date(),
				"HH:mm"
			)
			// The clock starts 8dp to the right of the battery icon, on the same baseline as the
			// progress text.
			val timeX = batteryRect.right.toFloat() + WindowUtils.dpToPx(context, 8f)
			val timeY = rect.top + (rect.height() - fontHeight) / 2 + fontHeight - paint.descent()

			//画时间
			paint.style = Paint.Style.FILL
			canvas.drawText(timestamp, timeX, timeY, paint)

			//画电池
			paint.style = Paint.Style.FILL
			val batteryBitmap = loadBatteryBitmap(context)
			if (batteryBitmap != null) {
				canvas.drawBitmap(batteryBitmap, null, batteryRect, paint)
			}

			//画电量
			val batteryInnerWidth = WindowUtils.dpToPx(context, 3f).toInt()
			// The gauge area is the icon box with its right edge pulled in by a third of the
			// inset, to leave the terminal, and then shrunk on every side. At 3 px/dp with a box
			// of 0..69 by 482..518, the inset is 9, so the area becomes 9..57 by 491..509. A level
			// of 0.5 fills it up to x = 9 + 48 * 0.5 = 33.
			batteryInnerRect.set(
				batteryRect.left,
				batteryRect.top,
				batteryRect.right - batteryInnerWidth / 3,
				batteryRect.bottom
			)
			batteryInnerRect.inset(batteryInnerWidth, batteryInnerWidth)
			val batteryInnerWidthTotal = batteryInnerRect.width()
			val batteryProgress = getBatteryLevel()
			val batteryRight = batteryInnerRect.left + batteryInnerWidthTotal * batteryProgress

			canvas.drawRect(
				batteryInnerRect.left.toFloat(),
				batteryInnerRect.top.toFloat(),
				batteryRight,
				batteryInnerRect.bottom.toFloat(),
				paint
			)
		}

    }

    /**
     * This returns the cached fraction and may start a background refresh, so the value can lag by
     * one reading.
     */
    protected fun getBatteryLevel(): Float {
        val appContext = readerClient.getContext()
        return batteryHelper.refreshBatteryInfo(appContext).value
    }

    /**
     * Themes 1 and 4 share the blue icon, and any unlisted theme gets the white one.
     */
    fun getBatteryIconRes(theme: Int): Int {
        return when (theme) {
            1 -> R.drawable.icon_battery_empty_blue
            2 -> R.drawable.icon_battery_empty_yellow
            3 -> R.drawable.icon_battery_empty_green
            4 -> R.drawable.icon_battery_empty_blue
            5 -> R.drawable.icon_battery_empty_black
            else -> R.drawable.icon_battery_empty_white
        }
    }

    override fun formatProgress(context: Context, singlePageData: PageData): String? {
        return formatPercent(singlePageData)
    }

    //返回化为百分比表示的阅读进度
    private fun formatPercent(data: PageData): String {
        // Progress is counted by chapter, not by page: chapter index 4 of 10 gives 5 / 10, shown
        // as "50.0%". Values under 1% are shown as "1.0%". An empty string is returned when the
        // page count or the chapter count is 0.
        val chapterCount: Int = readerClient.getIndexProvider().getChapterCount()
        if (data.count == 0 || chapterCount == 0) {
            return ""
        }
        val percent =
            (readerClient.getIndexProvider().getChapterIndex(data.chapterId) + 1f) / chapterCount
        readProgress = percent
        val p = percent * 100
		return String.format(Locale.getDefault(), "%.1f%%", if (p < 1) 1f else p)
    }

    private var cachedBitmap: Bitmap? = null
    private var lastTheme = 0
    private fun loadBatteryBitmap(context: Context): Bitmap? {
        // The bitmap is decoded only on first use or after the theme changes; otherwise the cached
        // one is reused.
        if (cachedBitmap == null || lastTheme != config.getTheme()) {
            lastTheme = config.getTheme()
            cachedBitmap = BitmapFactory.decodeResource(context.resources, getBatteryIconRes(lastTheme))
            return cachedBitmap
        }
        return cachedBitmap
    }

    /**
     * Returns the decorator's own footerRect object, so any change the caller makes also moves the
     * footer.
     */
    fun getBottomRect(): Rect {
        return footerRect
    }

    // The reader view's bottom banner, when it hosts one.
    private val customView: NovelReaderCustomView?
        get() = readerClient.getReaderView()?.getReaderCustomView()


}
