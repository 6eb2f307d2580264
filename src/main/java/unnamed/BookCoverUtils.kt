/*
 * Helpers for the reader's book cover: they test whether a page is the cover, shorten read counts
 * into Chinese units, report cover show and stay events, parse category JSON, and measure text and
 * navigation bar heights. Show and stay reporting share the client's readerInitPara.
 * reportCoverShow sets startTime, and reportCoverStay adds the time since then to stayTime and
 * clears startTime. A stay report therefore counts only the time after a show report. The object
 * also holds process-wide state in shown and abInfo.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

import com.bytedance.novel.data.item.CategorySchema
import com.bytedance.novel.reader.view.NovelReaderView
import com.belnevio.reader.lib.model.PageData

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object BookCoverUtils {
    private val TAG: String = SdkLogger.buildTag("BookCoverUtils")
    /**
     * reportCoverStay clears this flag after each stay report.
     */
    var shown = false
    /**
     * Stays "0" until the AB info provider's callback in registerAbInfoCallback stores the string
     * it delivers.
     */
    var abInfo: String = "0"

    fun getTag(): String {
        return TAG
    }

    /**
     * isCoverClient checks the client's current page, not the given page. The given page is used
     * only by the empty-cover test.
     */
    fun isCoverPage(readerClient: ReaderClient?, page: PageData?): Boolean {
        return isCoverClient(readerClient) || isEmptyCoverPage(readerClient, page)
    }

    fun isCoverClient(readerClient: ReaderClient?): Boolean {
        if (!NovelReaderView.isReaderEnabled) {
            return false
        }
        if (readerClient == null) {
            return false
        }
        val pageContainer = readerClient.pageContainer
        return isCoverData(readerClient, pageContainer.currentPage)
    }

    /**
     * These checks match the shape BookCoverInterceptor builds: page index 0 in chapter index 0,
     * with a single line that is a BookCoverLine.
     */
    private fun isCoverData(readerClient: ReaderClient?, pageData: PageData?): Boolean {
        return (readerClient != null
                && pageData != null
                && pageData.getIndex() == 0
                && readerClient.indexProvider.getChapterIndex(pageData.chapterId) == 0
                && pageData.lineList.size == 1
                && pageData.lineList[0] is BookCoverLine)
    }

    private fun isEmptyCoverPage(readerClient: ReaderClient?, pageData: PageData?): Boolean {
        if (!NovelReaderView.isReaderEnabled) {
            return false
        }
        if (pageData == null) {
            return false
        }
        // A null client makes the null-safe chain yield null, which is not equal to 0, so the page
        // is not treated as the first chapter.
        val isFirstChapter =
            readerClient?.indexProvider?.getChapterIndex(pageData.getChapterId()) == 0
        return (ReaderAdHelper.isEmptyPage(pageData)
                && isFirstChapter
                && pageData.getIndex() == 0)
    }

    /**
     * 将数字字符串转换为缩写后的数值和单位
     */
    fun formatCount(readCountStr: String?): Pair<String, String> {
        // Null, empty and non-numeric input all give the pair ("0", "").
        if (readCountStr == null || readCountStr.length == 0) {
            SdkLogger.logDebug(TAG, "empty number!")
            return Pair("0", "")
        }
        val count: Long
        try {
            count = readCountStr.toLong()
        } catch (exception: NumberFormatException) {
            SdkLogger.logDebug(TAG, exception.message)
            return Pair("0", "")
        }
        // Worked values: 150000000 gives ("1.5", "亿"), 12000000 gives ("1.2", "千万"), 25000 gives
        // ("2.5", "万"), and 9000 gives ("9000", ""). Exactly 10000000 fails the strict > test and
        // becomes ("1000", "万").
        if (count >= 100000000) {
            return Pair(formatNumber(count / 100000000.0), "亿")
        } else if (count > 10000000) {
            return Pair(formatNumber(count / 10000000.0), "千万")
        } else if (count > 10000) {
            return Pair(formatNumber(count / 10000.0), "万")
        } else {
            return Pair(formatNumber(count / 1.0), "")
        }
    }

    /**
     * 舍去末尾小数点后的0，保留一位数
     * @param oldNumber 原数
     */
    fun formatNumber(oldNumber: Double): String {
        // "0.#" keeps at most one decimal and drops a trailing zero, so 2.0 gives "2" and 1.26
        // gives "1.3". HALF_DOWN sends a tie downward, so 1.25 gives "1.2".
        return try {
            val format = DecimalFormat("0.#")
            format.roundingMode = RoundingMode.HALF_DOWN
            format.format(oldNumber)
        } catch (exception: ArithmeticException) {
            // On an ArithmeticException the result is an empty string, not "0".
            SdkLogger.logDebug(TAG, "wrong number when format number")
            ""
        }
    }

    /**
     * 书籍封面页显示事件
     */
    @Throws(JSONException::class)
    fun reportCoverShow(readerClient: ReaderClientWrapper?) {
        if (readerClient == null) {
            return
        }
        val params = JSONObject()
        val novelInfo = readerClient.novelInfo
        if (novelInfo != null) {
            params.put("novel_id", novelInfo.getBookId())
        }
        params.put("is_novel", "1")
        params.put("is_novel_reader", "1")

        readerClient.getManager(ReportManager::class.java).report("show_book_cover", params)

        // The start time is stamped after the event is sent. reportCoverStay measures the stay
        // from this moment.
        readerClient.readerInitPara.startTime = SystemClock.elapsedRealtime()
    }

    /**
     * 书籍封面页停留时间事件
     */
    fun reportCoverStay(readerClient: ReaderClientWrapper?) {
        if (readerClient == null) {
            return
        }
        val params = JSONObject()
        val curTime = SystemClock.elapsedRealtime()
        val startTime: Long = readerClient.readerInitPara.startTime
        var tempStayTime: Long = 0
        // When startTime is 0 (no show since the last stay report), no time is added. Example:
        // start 1000, now 4000, earlier stay 500 gives stay_time 3500 and _negative_pause_duration
        // 500.
        if (startTime != 0L) {
            tempStayTime = curTime - readerClient.readerInitPara.startTime
        }
        val stayTime: Long = readerClient.readerInitPara.stayTime
        readerClient.readerInitPara.stayTime = tempStayTime + stayTime

        params.put("stay_time", readerClient.readerInitPara.stayTime)
        params.put("_negative_pause_duration", stayTime)
        // This is written before the reset below, so the event carries the real start time rather
        // than 0.
        params.put("_start_time", readerClient.readerInitPara.startTime)
        params.put("_cur_time", curTime)

        val novelInfo = readerClient.novelInfo
        if (novelInfo != null) {
            params.put("novel_id", novelInfo.getBookId())
        }
        params.put("is_novel", "1")
        params.put("is_novel_reader", "1")
        params.put("item_type", "reader_cover")

        // 清除时间
        readerClient.readerInitPara.startTime = 0

        readerClient.getManager(ReportManager::class.java).report("stay_page", params)
        shown = false
    }

    fun registerAbInfoCallback() {
        val runtime: SdkRuntime? = SdkRuntime.getInstance()
        val abInfoProvider: AbstractStringCallback? = runtime?.getAbInfoProvider()
        // abInfo changes only if a runtime and a provider exist; otherwise it keeps its current
        // value.
        abInfoProvider?.invokeWithDefault { s: String ->
            SdkLogger.logWarning(getTag(), "[initCoverAbInfo] $s")
            abInfo = s
            Unit
        }
    }

    fun parseCategories(categoryStr: String?): ArrayList<CategorySchema> {
        val categories = ArrayList<CategorySchema>()
        if (TextUtils.isEmpty(categoryStr)) {
            SdkLogger.logDebug(TAG, "Category string is empty")
            return categories
        }
        try {
            val jsonArray = JSONArray(categoryStr)
            // An entry without both a non-empty "Name" and "category_schema_url" is skipped. A
            // JSONException stops the loop and returns the entries collected so far.
            for (i in 0..<jsonArray.length()) {
                val jsonObject = jsonArray[i] as JSONObject
                val name = jsonObject.optString("Name", "")
                val url = jsonObject.optString("category_schema_url", "")
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                    categories.add(CategorySchema(name, url))
                }
            }
        } catch (exception: JSONException) {
            SdkLogger.logDebug(TAG, "Category string has wrong format, " + exception.message)
        }
        return categories
    }

    fun measureTextHeight(
        context: Context,
        text: CharSequence?,
        textSizeDp: Float,
        screenWidth: Int,
        lineSpaceMultiplier: Float,
        horizontalPadding: Int
    ): Int {
        // A detached TextView is built only to measure. textSizeDp is read as dp, and the width
        // spec is AT_MOST screenWidth minus horizontalPadding, so the text wraps there. The
        // unspecified height spec lets it grow to the full wrapped height, which is returned in
        // pixels.
        val textView = TextView(context)
        textView.setText(text)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp)
        textView.setLineSpacing(lineSpaceMultiplier, 1.0f)
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth - horizontalPadding, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return textView.measuredHeight
    }

    fun getNavigationBarHeight(activity: Activity): Int {
        var navigationBarHeight = 0
        // On API 17 and later, the real display height is compared with the usable height. A gap
        // larger than the status bar height counts as a navigation bar. Example: real 2400, usable
        // 2200 and status bar 80 gives a gap of 200, which exceeds 80, so the system
        // navigation_bar_height dimen is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val display = activity.windowManager.defaultDisplay
            val point = Point()
            val realPoint = Point()
            display.getSize(point)
            display.getRealSize(realPoint)
            val resources: Resources = activity.resources
            val navigationBarResourceId: Int =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val statusBarResourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
            val navigationBarHeightResource: Int = resources.getDimensionPixelSize(navigationBarResourceId)
            val statusBarHeightResource: Int = resources.getDimensionPixelSize(statusBarResourceId)
            navigationBarHeight = if ((realPoint.y - point.y > statusBarHeightResource)) {
                navigationBarHeightResource
            } else {
                0
            }
        } else {
            // On older versions a navigation bar is assumed only when the device has neither a
            // permanent menu key nor a back key.
            val hasMenuKey: Boolean = ViewConfiguration.get(activity).hasPermanentMenuKey()
            val hasBackKey: Boolean = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            if (!hasMenuKey && !hasBackKey) {
                val resources: Resources = activity.resources
                val navigationBarResourceId: Int =
                    resources.getIdentifier("navigation_bar_height", "dimen", "android")
                navigationBarHeight = resources.getDimensionPixelSize(navigationBarResourceId)
            }
        }
        return navigationBarHeight
    }
}
