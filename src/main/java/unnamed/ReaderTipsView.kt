/*
 * Shows one short-lived tip at a time over a shared background view in the reader, then hides
 * everything after a fixed delay. The constructor looks up the background and two tip views and
 * registers this object with the reader pager. The pager's scroll callbacks call showTip with a
 * string resource. showTip makes the background visible, cancels any pending hide, shows the
 * chosen tip and hides the others, then schedules a new hide. All delayed view work goes through
 * one main-looper Handler, whose queue is cleared on release.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.support.v4.graphics.ColorUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.reader.view.tips.TipsPresenter

class ReaderTipsView : AbsReaderDelegate, ScrollCallback {

    private val mRootView: ViewGroup
    private val backgroundView : ViewGroup
    private val tipViews : Array<View>
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Delay in milliseconds before the hide runnable clears the background and every tip.
     */
    private val mHideDelayMS = 1500

    constructor(activity: Activity, iReaderClient: ReaderClient, view: ViewGroup, readerView: NovelReaderView)
    :super(activity, iReaderClient) {
        this.mRootView = view
        setPresenter(TipsPresenter(this))
        this.backgroundView = mRootView.findViewById(R.id.novel_tips_bg)
        // Array order fixes the tip indexes used by showTip: 0 is the first-chapter tip and 1 is
        // the shelf container.
        this.tipViews = arrayOf(mRootView.findViewById(R.id.novel_tips_first_chapter),
                mRootView.findViewById(R.id.novel_tip_shelf_container))
        readerView.getPager().setFirstFinalListener(this)
    }

    fun showTip(index: Int, text: String?) {
        val tipViewsLen = tipViews.size
        // With two views, only indexes 0 and 1 pass; any other index returns without changing
        // anything.
        if (index in 0..tipViewsLen.minus(1)) {
            this.showBackground()
            // Removing all pending callbacks cancels an earlier hide, so repeated calls restart
            // the 1500 ms countdown instead of hiding early.
            mHandler.removeCallbacksAndMessages(null)
            tipViews.forEachIndexed { i, view ->
                if (index == i) {
                    // Text is set only when the tip was hidden, so an already-visible tip keeps
                    // its earlier text.
                    if (view.visibility != View.VISIBLE) {
                        view.visibility = View.VISIBLE
                        if (view is TextView) {
                            view.text = text
                        }
                        view.invalidate()
                        view.requestLayout()
                    }
                } else if (view.visibility != View.GONE) {
                    view.visibility = View.GONE
                }
            }
            this.scheduleHide(mHideDelayMS)
        }
    }

    fun scheduleHide(delay: Int) {
        // showBackground runs just before this in showTip, so calls from there always post the
        // hide.
        if (backgroundView.visibility != View.GONE) {
            mHandler.postDelayed(Runnable {
                backgroundView.visibility = View.GONE
                tipViews.forEach {
                    it.visibility = View.GONE
                }
            }, delay.toLong())
        }
    }

    fun showBackground() {
        if (backgroundView.visibility != View.VISIBLE) {
            backgroundView.visibility = View.VISIBLE
        }
    }

    override fun updateThemeIndex(index: Int) {
        super.updateThemeIndex(index)
        // Theme index 5 uses a fixed translucent gray background
        val bgColor = if (index != 5) getColor(1, 0.8f) else ColorUtils.setAlphaComponent(Color.parseColor("#434447"), (255 * 0.9).toInt())
        // Posting to the main looper keeps the change on the UI thread; only a GradientDrawable
        // background is recolored, and other drawables are left as they are.
        mHandler.post {
            if (backgroundView != null) {
                val drawable = backgroundView.background
                if (drawable is GradientDrawable) {
                    drawable.setColor(bgColor)
                    backgroundView.setBackgroundDrawable(drawable)
                }
            }
        }
    }

    override fun onScrollStop() {
        // Both scroll callbacks reuse tip 0 and differ only in the string shown.
        showTip(0, this.mRootView.context.getString(R.string.tips_last_chapter))
    }

    override fun onScrollStart() {
        showTip(0, this.mRootView.context.getString(R.string.tips_first_chapter))
    }

    override fun release() {
        super.release()
        // Clears pending hide and theme runnables so that none of them touches the views after
        // release.
        mHandler.removeCallbacksAndMessages(null)
    }
}
