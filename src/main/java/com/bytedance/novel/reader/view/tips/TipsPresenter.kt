/*
 * Keeps a nullable reference to the tip view and clears it in destroy, BasePresenter's release
 * hook.
 */
package com.bytedance.novel.reader.view.tips

import com.bytedance.novel.view.BasePresenter
import unnamed.ReaderTipsView

/**
 * Presenter of the chapter-edge tip; it drops the tip view when destroyed.
 */
class TipsPresenter(private var tipsView: ReaderTipsView?) : BasePresenter() {
    override fun destroy() {
        tipsView = null
    }
}
