/*
 * Measures views against the screen size, and adds views to a FrameLayout at a rectangle's top
 * edge, reusing any existing layout params.
 */
package unnamed

import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout

object ViewLayoutUtils {
    fun measureView(view: View) {
        // AT_MOST with the display size lets the view take its content size, capped at the screen.
        val width = view.resources.displayMetrics.widthPixels
        val height = view.resources.displayMetrics.heightPixels
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            width,
            View.MeasureSpec.AT_MOST
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            height,
            View.MeasureSpec.AT_MOST
        )
        view.measure(widthSpec, heightSpec)
    }

    fun attachView(parent: FrameLayout?, targetView: View?, rect: RectF) {
        // Defaults to a full-height view.
        attachView(parent, targetView, rect, true)
    }

    fun attachView(parent: FrameLayout?, targetView: View?, rect: RectF, matchParent: Boolean) {
        if (parent == null || targetView == null || targetView.parent === parent) {
            return
        }
        PageLineUtils.removeFromParent(targetView)
        val params: FrameLayout.LayoutParams
        // Reused params keep their own margin and height, so rect and matchParent only apply to a
        // view without FrameLayout params.
        if (targetView.layoutParams is FrameLayout.LayoutParams) {
            params = targetView.layoutParams as FrameLayout.LayoutParams
        } else {
            params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                if (matchParent) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = rect.top.toInt()
        }
        parent.addView(targetView, params)
    }
}
