/*
 * A floating tip with add and close controls, laid over the reader through a CoverViewManager.
 * Construction inflates the layout, registers a local broadcast receiver for theme changes and
 * starts the ShelfTipTimer presenter with the reader client. Clicks on the add icon or the wording
 * go to the presenter. show() and hide() add or remove the view and then notify the presenter.
 * release() stops the presenter, removes the view, drops the manager and unregisters the receiver,
 * which is the only place that undoes the registration.
 */
package com.bytedance.novel.view.shelf

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.novel.view.CoverViewManager
import unnamed.DeviceUtils
import com.quickapp.zuikan.R
import unnamed.ReaderClient
import unnamed.ShelfTipCallback
import unnamed.ShelfTipTimer

class ShelfTipView(context: Activity, readerClient: ReaderClient?, coverViewManager: CoverViewManager?) : RelativeLayout(context) {

    private lateinit var backgroundView: RelativeLayout
    private lateinit var addTipView: TextView
    private lateinit var addIconView: ImageView
    private lateinit var addWordingView: TextView
    private lateinit var closeIconView: ImageView

    var coverViewManager: CoverViewManager? = coverViewManager

    /**
     * presenter and receiver must stay declared above the init block: Kotlin runs property
     * initializers and init blocks in source order, and initView uses both of them.
     */
    private val presenter = ShelfTipTimer(this)
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                intent.getIntExtra("reader_lib_theme_changed", 1)

                // 阅读器主题变更
                readerClient?.let {
                    // The theme comes from the client's config, not from the intent, so with no
                    // client a theme broadcast changes nothing.
                    applyTheme(it.config.theme)
                }
            }
        }
    }

    init {
        initView(readerClient, context, presenter)
    }

    fun initView(readerClient: ReaderClient?, activity: Activity, callback: ShelfTipCallback?) {
        // Inflating into this view makes the layout's children its direct descendants, so the
        // findViewById calls below resolve against this tip.
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_shelf_add_button))
        LayoutInflater.from(context).inflate(R.layout.component_novel_shelf_layout, this)
        backgroundView = findViewById(R.id.component_shelf_container)
        addTipView = findViewById(R.id.component_novel_shelf_tip)
        addIconView = findViewById(R.id.component_shelf_add_icon)
        addWordingView = findViewById(R.id.component_novel_shelf_choose_wording)
        closeIconView = findViewById(R.id.component_novel_shelf_close)
        // This is unregistered only in release(), so a tip that is never released keeps receiving
        // theme broadcasts.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter("reader_lib_theme_changed"))

        closeIconView.setOnClickListener {
            // hide() removes the tip and then tells the presenter.
            hide()
        }
        addIconView.setOnClickListener {
            presenter.onAddClicked()
        }
        addWordingView.setOnClickListener {
            presenter.onAddClicked()
        }

        // The presenter is started last, after every lateinit view is assigned, so anything it
        // calls back on this view finds the children already inflated.
        presenter.start(readerClient)
    }

    fun applyTheme(theme: Int) {
        // Theme codes 1 to 5 each set a matching background and text color, and every one of them
        // sets the icon alpha to 0.8. Any other code leaves the current colors unchanged.
        when (theme) {
            1 -> {
                backgroundView.setBackgroundColor(context.resources.getColor(R.color.color_shelf_bg_theme_white))
                addTipView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_white))
                addWordingView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_white))
                addIconView.alpha = 0.8f
            }
            2 -> {
                backgroundView.setBackgroundColor(context.resources.getColor(R.color.color_shelf_bg_theme_yellow))
                addTipView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_yellow))
                addWordingView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_yellow))
                addIconView.alpha = 0.8f
            }
            3 -> {
                backgroundView.setBackgroundColor(context.resources.getColor(R.color.color_shelf_bg_theme_green))
                addTipView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_green))
                addWordingView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_green))
                addIconView.alpha = 0.8f
            }
            4 -> {
                backgroundView.setBackgroundColor(context.resources.getColor(R.color.color_shelf_bg_theme_blue))
                addTipView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_blue))
                addWordingView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_blue))
                addIconView.alpha = 0.8f
            }
            5 -> {
                backgroundView.setBackgroundColor(context.resources.getColor(R.color.color_shelf_bg_theme_black))
                addTipView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_black))
                addWordingView.setTextColor(context.resources.getColor(R.color.color_shelf_wording_txt_theme_black))
                addIconView.alpha = 0.8f
            }
        }
    }

    // 底部居中悬浮，左右各留边距
    val layoutPara: ViewGroup.LayoutParams?
        get() {
            // This builds a new params object on every read, wrapping content and anchored to the
            // parent's bottom. The cast in show() relies on it being RelativeLayout.LayoutParams.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.bottomMargin = DeviceUtils.dpToPx(context, 51f)
            params.leftMargin = DeviceUtils.dpToPx(context, 20f)
            params.rightMargin = DeviceUtils.dpToPx(context, 20f)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            return params
        }

    fun release() {
        presenter.stop()
        // The manager is cleared after removal, so later show() or hide() runnables skip the add
        // or remove but still set visibility and call the presenter.
        coverViewManager?.removeCoverView(this)
        coverViewManager = null
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun show() {
        // Deferred to the main thread's queue, so the add runs after pending layout work, in the
        // same order as other posted show or hide calls. The view's own post would wait for the
        // view to be attached, which only this add does.
        Handler(Looper.getMainLooper()).post {
            // After release() coverViewManager is null, so the tip is not re-added even though
            // visibility and the timer are still reset.
            coverViewManager?.addCoverView(this, layoutPara as RelativeLayout.LayoutParams)
            // hide() leaves the view GONE.
            visibility = View.VISIBLE
            // This restarts the presenter's timer each time the tip appears.
            presenter.resetTimer()
        }
    }

    fun hide() {
        // Unlike show(), this uses the view's own post, which runs while the view is attached; the
        // close button that calls hide() is only reachable while the tip is shown.
        post {
            coverViewManager?.removeCoverView(this)
            visibility = View.GONE
            // The presenter is told only after the view has been removed and hidden, so its close
            // handling sees the tip already gone.
            presenter.onClose()
        }

    }
}
