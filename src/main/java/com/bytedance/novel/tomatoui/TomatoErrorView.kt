/*
 * Error page whose clickable area is the inner web_error_container. Both click listeners and retry
 * callbacks are attached to that container rather than to this view.
 */
package com.bytedance.novel.tomatoui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.quickapp.zuikan.R
import unnamed.RetryCallback
import unnamed.RetryCallbackHost

/**
 * 错误提示页
 */
class TomatoErrorView(context: Context) : FrameLayout(context), RetryCallbackHost {
    private var retryCallback: RetryCallback? = null

    init {
        View.inflate(context, R.layout.tomato_web_error_layout, this)
    }

    /**
     * Routes the listener to the container, so the outer frame itself never receives it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        findViewById<RelativeLayout>(R.id.web_error_container)?.setOnClickListener(listener)
    }

    override fun setRetryCallBack(cb: RetryCallback) {
        retryCallback = cb
        // This replaces any listener set through setOnClickListener, and the reverse also holds,
        // so whichever call comes last wins.
        findViewById<RelativeLayout>(R.id.web_error_container)?.setOnClickListener {
            retryCallback?.onRetry()
        }
    }
}
