/*
 * A FrameLayout base for extra menu content hosted by the reader, where subclasses override the
 * open hooks and this class feeds them. The reader passes in its client through
 * attachReaderClient, which is held weakly. Chapter names arrive through updateChapter, which
 * forwards only real changes to onChapterChanged. While the view is attached to a window, an inner
 * receiver turns the page-turn-mode broadcast into onPageTurnModeChanged calls, and the view pads
 * its top by the screen cutout height.
 */
package com.bytedance.novel.view.docker

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.DisplayCutout
import android.widget.FrameLayout
import com.belnevio.reader.lib.util.AbstractReceiver
import java.lang.ref.WeakReference
import unnamed.NotchUtils
import unnamed.ReaderClientWrapper
import unnamed.SdkLogger
import unnamed.ThemeColors
import unnamed.ThemeIndexHolder

open class NovelReaderCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 需要上游把读者通知感知，
     * */
    protected var readerClient: WeakReference<ReaderClientWrapper>? = null

    /**
     * The reader view hands its client over when it hosts this view.
     */
    fun attachReaderClient(client: ReaderClientWrapper) {
        // A weak reference, so this view does not keep the client alive; once the client is
        // collected, page-turn broadcasts report the fallback mode.
        readerClient = WeakReference(client)
    }
    protected var curChapter: String? = null
    private var eventReceiver: EventReceiver? = null

    init {
        // This is created at construction, but it is registered only between onAttachedToWindow
        // and onDetachedFromWindow, so each attach re-registers the same receiver.
        eventReceiver = EventReceiver(context)
    }

    /**
     *
     * 默认菜单可用
     * */
    open fun isCustomViewEnabled(): Boolean {
        return true
    }

    /**
     *
     * 目前只针对翻页模式通知
     * */
    open fun onPageTurnModeChanged(mode: Int) {
    }

    /**
     *
     * 内部进行章节判定，去重
     * */
    open fun updateChapter(chapter: String) {
        // curChapter starts as null, so the first call always fires onChapterChanged, and
        // repeating the current chapter does nothing.
        if (chapter != curChapter) {
            curChapter = chapter
            onChapterChanged(chapter)
        }
    }

    /**
     *
     * 章节变化时回调
     * */
    open fun onChapterChanged(chapter: String) {
    }

    /**
     *
     * 目前菜单和阅读器保持一直的设计逻辑
     * */
    protected fun getCurrentReaderBgColor(): Int {
        // The theme index is read from the shared holder on every call, so the result follows
        // theme switches without caching.
        return ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 3)
}

    /**
     *
     * 提供增量菜单的高度
     */
    open fun getMeasureHeight(): Int {
        return 0
    }

    /**
     *
     * 和菜单背景的颜色一致
     */
    open fun onBackgroundColorChanged(color: Int) {
    }

    /**
     *
     * 当菜单消失时
     */
    open fun onReset() {
    }

    inner class EventReceiver(context: Context): AbstractReceiver(context) {
        override fun onReceive(context: Context, intent: Intent, action: String) {
            SdkLogger.logInfo("阅读器菜单收到通知 action = %s", action)
            when (action) {
                "reader_lib_action_page_turn_mode_changed" -> {
                    // With no attached client, or a collected one, the mode falls back to 3, so
                    // onPageTurnModeChanged(3) is called.
                    val pageTurnMode = readerClient?.get()?.let { it.config.pageTurnMode } ?: 3
                    onPageTurnModeChanged(pageTurnMode)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        eventReceiver?.unregister()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        eventReceiver?.register("reader_lib_action_page_turn_mode_changed")

        // 解决异形屏问题
        try {
            // This also zeroes the left, right and bottom padding. If the inset query throws,
            // setPadding is skipped and the old padding stays.
            setPadding(0, getConcaveHeight(), 0, 0)
        } catch (t: Throwable) {
            SdkLogger.logDebug("NovelSdk", "NovelReaderCustomView error:${t}")
        }
    }

    /**
     * On API 28 and above this uses the top safe inset of the root window insets, which are null
     * while detached; older releases ask NotchUtils. No cutout gives 0, and a 30 px safe inset
     * gives a top padding of 30.
     */
    fun getConcaveHeight() :Int{
        var height = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val displayCutout: DisplayCutout? = rootWindowInsets?.displayCutout
            if (displayCutout != null) {
                height = displayCutout.safeInsetTop
                SdkLogger.logInfo("NovelSdk", "挖孔高度为: " + height)
            }
        } else {
            if (NotchUtils.hasNotch(context)) {
                height = NotchUtils.getNotchHeight(context, false).toInt()
                SdkLogger.logInfo("NovelSdk", "挖孔高度为: " + height)
            }
        }

        return height
    }
}
