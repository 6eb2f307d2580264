package com.bytedance.novel.reader.view.dialog

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import org.json.JSONObject
import unnamed.AutoPayManager
import unnamed.ReaderClientWrapper
import unnamed.ReaderResourceIds
import unnamed.SdkLogger
import unnamed.SdkRuntime
import unnamed.ToastUtils

class PurchaseBottomDialog protected constructor() : FrameLayout(null), Handler.Callback, View.OnClickListener {
    private var countDownMessageId = 0
    private lateinit var logTag: String
    private var client: ReaderClientWrapper? = null
    private lateinit var handler: Handler

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SdkLogger.logWarning(logTag, "start count down")
        handler.removeMessages(countDownMessageId)
        handler.sendEmptyMessageDelayed(countDownMessageId, 6000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SdkLogger.logWarning(logTag, "dismiss dialog")
        handler.removeMessages(countDownMessageId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            ReaderResourceIds.id.novel_bottom_dialog_close_icon -> {
                client?.readerView?.dismissBottomDialog()
                reportClick(true)
            }
            ReaderResourceIds.id.novel_bottom_dialog_cancel_purchase -> {
                client?.bookInfoProvider?.getBookData()?.bookId?.let {
                    client!!.getManager(AutoPayManager::class.java).setAutoPay(it, false)
                }
                client?.readerView?.dismissBottomDialog()
                ToastUtils.showToast(context, "取消自动购买成功")
                reportClick(false)
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            countDownMessageId -> {
                SdkLogger.logWarning(logTag, "finish count down")
                client?.readerView?.dismissBottomDialog()
            }
        }
        return true
    }

    private fun reportClick(autoPay: Boolean) {
        val currentBookInfo = client!!.bookInfoProvider.getBookData()
        val bookId = currentBookInfo.bookId
        val currentGroupId = client!!.currentGroupId
        val currentItemId = client!!.currentChapterId
        val parentGid = client!!.config.extraParams.opt("group_id")
        val extra = JSONObject().apply {
            put("is_novel", "1")
            put("is_novel_reader", "1")
            put("novel_id", bookId)
            put("item_id", currentItemId)
            put("group_id", currentGroupId)
            put("parent_gid", parentGid)
            put("is_autopay", if (autoPay) "1" else "0")
        }
        SdkRuntime.getInstance().eventReporter.onEvent("autopay_popup_click", extra)
    }
}
