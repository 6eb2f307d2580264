/*
 * Static helpers for reader pages: they check whether a page is an ad or is empty, read the screen
 * width and height from the default display, and convert between dp and px using the context's
 * density.
 */
package unnamed

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.belnevio.reader.lib.model.PageData

object ReaderAdHelper {

    init {
        // The ad module's page filter, registered before adPageFilter is first read (the lazy keeps a null).
        ClassRegistry.register(PageFilter::class.java, AdPageFilter::class.java)
    }

    /**
     * Built once on first use, after the registration in init; a null filter makes isAdPage return
     * false.
     */
    private val adPageFilter by lazy {
        ClassRegistry.create(PageFilter::class.java)
    }

    fun isAdPage(data: PageData?): Boolean {
        return data != null && adPageFilter?.accept(data) == true
    }

    fun isAdData(data: PageData?): Boolean {
        // True only when data is an instance of NovelReaderDefaultPlugin, so null gives false.
        return data is NovelReaderDefaultPlugin
    }

    fun isEmptyPage(data: PageData?): Boolean {
        // A page with no lines counts as empty, the same as a null page.
        if (data == null || data.lineList.size == 0) {
            return true
        }
        return false
    }

    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    fun dpToPx(context: Context, dpValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The added 0.5f stays in the Float result, e.g. 10 dp at density 2 gives 20.5.
        return dpValue * scale + 0.5f
    }

    fun pxToDp(context: Context, pxValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The same offset applies here: 30 px at density 3 gives 10.5.
        return pxValue / scale + 0.5f
    }

}
