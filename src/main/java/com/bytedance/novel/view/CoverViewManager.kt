/*
 * Adds overlay views to one RelativeLayout and removes them. The same view can be passed again to
 * change its layout params.
 */
package com.bytedance.novel.view

import android.view.View
import android.widget.RelativeLayout

/**
 * Lays views over the reader (such as the shelf tip) in a RelativeLayout that covers it.
 */
class CoverViewManager(private val container: RelativeLayout) {

    /**
     * A view already in the container keeps its place; its parameters are updated.
     */
    fun addCoverView(view: View, params: RelativeLayout.LayoutParams) {
        // Identity check on the parent. Calling addView on a view that already has this parent
        // would throw, so only the params are updated.
        if (view.parent === container) {
            view.layoutParams = params
            return
        }
        container.addView(view, params)
    }

    fun removeCoverView(view: View) {
        container.removeView(view)
    }
}
