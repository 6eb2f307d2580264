/*
 * Shows a self-dismissing bar. Attaching it to a window posts a six-second message to a
 * main-looper handler whose callback is this view, and detaching removes that message. The close
 * icon, the cancel button and the timeout all end in readerView.dismissBottomDialog. Only the two
 * clicks send an "autopay_popup_click" event, built from the book, chapter and group ids of the
 * current client.
 */
package com.bytedance.novel.reader.view.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.quickapp.zuikan.R
import org.json.JSONObject
import unnamed.AutoPayManager
import unnamed.ReaderClientWrapper
import unnamed.SdkLogger
import unnamed.SdkRuntime
import unnamed.ToastUtils

/**
 * The bar at the bottom of the reader after an automatic purchase: "cancel auto purchase" turns the book's auto-buy
 * off; it closes by itself after six seconds.
 */
class PurchaseBottomDialog(context: Context, private var client: ReaderClientWrapper?) : FrameLayout(context), Handler.Callback, View.OnClickListener {
    /**
     * Message code 0 is used both to post and to remove the timeout, so both calls always act on
     * the same pending message.
     */
    private var countDownMessageId = 0
    private var logTag: String = "PurchaseBottomDialog"
    private var handler: Handler = Handler(Looper.getMainLooper(), this)

    init {
        LayoutInflater.from(context).inflate(R.layout.novel_purchase_bottom_dialog, this, true)
        setBackgroundResource(R.drawable.bg_novel_tips)
        findViewById<View>(R.id.novel_bottom_dialog_close_icon).setOnClickListener(this)
        findViewById<View>(R.id.novel_bottom_dialog_cancel_purchase).setOnClickListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SdkLogger.logWarning(logTag, "start count down")
        // Removing first means that attaching again restarts the six seconds and leaves no second
        // pending dismissal.
        handler.removeMessages(countDownMessageId)
        handler.sendEmptyMessageDelayed(countDownMessageId, 6000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SdkLogger.logWarning(logTag, "dismiss dialog")
        // Clearing the message here keeps a detached bar from calling dismissBottomDialog later.
        handler.removeMessages(countDownMessageId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.novel_bottom_dialog_close_icon -> {
                client?.readerView?.dismissBottomDialog()
                // Closing leaves auto-buy on, so the event reports is_autopay "1".
                reportClick(true)
            }
            R.id.novel_bottom_dialog_cancel_purchase -> {
                client?.bookInfoProvider?.getBookData()?.bookId?.let {
                    // The auto-pay switch is turned off only when a book id is available. The bar
                    // is still dismissed and the toast still shown when it is not.
                    client!!.getManager(AutoPayManager::class.java).setAutoPay(it, false)
                }
                client?.readerView?.dismissBottomDialog()
                ToastUtils.showToast(context, "取消自动购买成功")
                // is_autopay "0" records that the user turned auto-buy off.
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
        // Every message counts as handled, including codes other than the timeout.
        return true
    }

    private fun reportClick(autoPay: Boolean) {
        // Unlike onClick, this dereferences client with !!, so it expects client to be non-null.
        val currentBookInfo = client!!.bookInfoProvider.getBookData()
        val bookId = currentBookInfo.bookId
        val currentGroupId = client!!.getCurrentGroupId()
        val currentItemId = client!!.currentChapterId
        // opt returns null for a missing key, and JSONObject.put with a null value leaves
        // parent_gid out of the event.
        val parentGid = client!!.readerInitPara.fixedInitParaObject.opt("group_id")
        val extra = JSONObject().apply {
            put("is_novel", "1")
            put("is_novel_reader", "1")
            put("novel_id", bookId)
            put("item_id", currentItemId)
            put("group_id", currentGroupId)
            put("parent_gid", parentGid)
            put("is_autopay", if (autoPay) "1" else "0")
        }
        SdkRuntime.getInstance().eventReporter.onMessage("autopay_popup_click", extra)
    }
}
