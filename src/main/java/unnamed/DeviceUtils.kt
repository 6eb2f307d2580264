/*
 * Screen helpers that convert dp to whole pixels using the context's display metrics and read the
 * default display's width.
 */
package unnamed

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.WindowManager

object DeviceUtils {
    private val TAG = SdkLogger.buildTag("Device")

    fun dpToPx(context: Context, dp: Float): Int {
        // toInt truncates, so 7 dp at density 1.5 gives 10.5 and returns 10.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices use the deprecated
        // width getter.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val size = Point()
            display.getSize(size)
            size.x
        } else {
            display.width
        }
    }
}
