/*
 * Loading page whose icon spins forever. The animator starts in the constructor, is cancelled on
 * detach and is started again on reattach. Loading states passed in are ignored.
 */
package com.bytedance.novel.tomatoui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.quickapp.zuikan.R
import unnamed.LoadingStateView

/**
 * 加载中页面
 */
class TomatoLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RelativeLayout(context, attrs, defStyle) , LoadingStateView {
    private val iconView: ImageView
    private val rotate: ObjectAnimator

    init {
        View.inflate(context, R.layout.tomato_loading_layout, this)
        iconView = findViewById(R.id.icon_tomato_loading)
        // Ending at 359 rather than 360 avoids showing the same angle twice where one cycle meets
        // the next.
        rotate = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 359f)
        rotate.repeatCount = ValueAnimator.INFINITE
        rotate.interpolator = LinearInterpolator()
        // With the linear interpolator this gives one steady turn per second.
        rotate.duration = 1000
        rotate.start()
    }

    // The endless spin stops while the view is off the window and starts again when it is back.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After cancel, isStarted is false, so a reattached view spins again. A view attached
        // straight after construction is not started twice.
        if (!rotate.isStarted) rotate.start()
    }

    override fun onDetachedFromWindow() {
        rotate.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * The state is ignored, so the icon spins whenever the view is attached.
     */
    override fun setLoadingState(state: Int) {
        //do nothing.
    }
}
