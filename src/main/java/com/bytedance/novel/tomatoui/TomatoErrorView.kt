package com.bytedance.novel.tomatoui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import unnamed.RetryCallbackHost
import unnamed.TomatoResourceIds

/**
 * 错误提示页
 */
class TomatoErrorView(context: Context) : FrameLayout(context), RetryCallbackHost {
    private var retryCallback: RetryCallbackHost.RetryCallback? = null

    init {
        View.inflate(context, TomatoResourceIds.layout.tomato_web_error_layout, this)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        findViewById<RelativeLayout>(TomatoResourceIds.id.web_error_container)?.setOnClickListener(listener)
    }

    override fun setRetryCallBack(cb: RetryCallbackHost.RetryCallback) {
        retryCallback = cb
        findViewById<RelativeLayout>(TomatoResourceIds.id.web_error_container)?.setOnClickListener {
            retryCallback?.onRetry()
        }
    }
}
