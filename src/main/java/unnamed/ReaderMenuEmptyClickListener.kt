package unnamed

import android.view.View

/**
 * Click listener whose onClick does nothing, consuming taps without any effect.
 */
object ReaderMenuEmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
