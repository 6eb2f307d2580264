/*
 * Hosts the reader screen. It reads the book, chapter and link extras, with a missing one becoming
 * an empty string. It sets slide-back and full screen, then lays the reader view and a bottom
 * audio container into one FrameLayout before opening the reader. Afterwards it applies a saved
 * brightness. Touch moves are forwarded to an optional listener, menu dismissal restores full
 * screen, and onDestroy releases the reader view.
 */
package com.bytedance.novel.view

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.android.gaia.activity.SSActivity
import com.bytedance.novel.reader.view.NovelReaderView
import com.quickapp.zuikan.R
import unnamed.PageScrollListener
import unnamed.DefaultReaderConfig
import unnamed.WindowUtils

/**
 * The reader screen, started by NovelUriRouter with the book (NOVEL_ID), the chapter (CHAPTER_ID),
 * the opening link (NOVEL_URL) and whether a right swipe leaves it (KEY_ENABLE_SLIDE_BACK).
 */
class NovelReaderActivity : SSActivity() {
    private lateinit var readerView: NovelReaderView
    private var pageScrollListener: PageScrollListener? = null
    private var slideBackFromLink = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so setUpDownMode can combine the link's choice with the reading mode.
        slideBackFromLink = intent.getBooleanExtra("KEY_ENABLE_SLIDE_BACK", false)
        setSlideBackEnabled(slideBackFromLink)
        WindowUtils.setFullScreen(window)
        readerView = NovelReaderView(this)
        // The host's audio player shows in the container beside the reader, at the bottom.
        setContentView(FrameLayout(this).apply {
            addView(readerView)
            // Added after the reader view, so the audio container is drawn above it, across the
            // bottom.
            addView(ConstraintLayout(context).apply { id = R.id.novel_reader_audio_auto_play_container },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
        // Missing extras become empty strings rather than null.
        readerView.open(
            this,
            intent.getStringExtra("NOVEL_ID").orEmpty(),
            intent.getStringExtra("CHAPTER_ID").orEmpty(),
            intent.getStringExtra("NOVEL_URL").orEmpty()
        )
        // The brightness chosen in the reader's menu stays set.
        (readerView.client?.config as? DefaultReaderConfig)?.screenBrightness?.takeIf { it >= 0 }?.let { WindowUtils.setScreenBrightness(it, this) }
    }

    /**
     * The listener hears every move of a touch on the screen, e.g. the cover hides its swipe tip.
     */
    fun setPageScrollListener(listener: PageScrollListener?) {
        pageScrollListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_MOVE notifies the listener, on every move event and before the event reaches
        // the views.
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            pageScrollListener?.onPageScroll()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The menu showed the system bars; the reader goes back to full screen.
     */
    fun onMenuDismissed() {
        WindowUtils.setFullScreen(window)
    }

    /**
     * In up-down mode a swipe scrolls the pages, so it does not leave the reader.
     */
    fun setUpDownMode(upDown: Boolean) {
        // For example, a link that allowed slide-back plus up-down mode gives false, and the same
        // link in page mode gives true. A link that did not allow it always gives false.
        setSlideBackEnabled(slideBackFromLink && !upDown)
    }

    /**
     * Back first clears a text selection; only without one does it leave the reader.
     */
    override fun onBackPressed() {
        // The guard covers a back press before readerView is assigned. When markingHelper is null
        // or does not consume the press, the activity handles back.
        if (this::readerView.isInitialized && readerView.markingHelper?.consumeBackPress() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Release runs only if onCreate got as far as creating the reader view.
        if (this::readerView.isInitialized) {
            readerView.release()
        }
        super.onDestroy()
    }
}
