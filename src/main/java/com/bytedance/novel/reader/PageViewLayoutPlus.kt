/*
 * Extends PageViewLayout with topView, an empty FrameLayout that fills the whole layout and is
 * added after the superclass constructor has run, so it draws above any children that constructor
 * added.
 */
package com.bytedance.novel.reader

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.belnevio.reader.lib.widget.PageViewLayout

class PageViewLayoutPlus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PageViewLayout(context) {

    val logTag = "NovelSdk.PageViewLayoutPlus"

    lateinit var topView: FrameLayout

    init {
        topView = FrameLayout(context)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Match-parent on both axes lets views placed in topView cover the full page area.
        addView(topView, layoutParams)
    }
}
