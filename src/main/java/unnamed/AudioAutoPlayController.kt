/*
 * Tracks the reader view weakly and shows or hides the audio auto-play container, a view found by
 * id under the reader view's parent. onReaderAttached swaps in the new reader, posts a ResetEvent,
 * marks the controller ready and then applies visibility from the reader's menu and panel state.
 * onReaderDetached drops the reference and readiness only for the reader it was given. The other
 * notify methods only post new event objects, so listeners get each notice as a distinct instance.
 */
package unnamed

import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import com.bytedance.novel.reader.view.NovelReaderView
import java.lang.ref.WeakReference

/**
 * Singleton that tracks the reader view weakly and posts audio auto-play events through the
 * EventBusHolder event bus. It registers itself there on first use.
 */
object AudioAutoPlayController {
    /**
     * Weak so this process-wide object does not keep a closed reader alive; getReaderView returns
     * null once the view is collected or cleared.
     */
    private var readerView: WeakReference<NovelReaderView>? = null
    /**
     * Set true by onReaderAttached and false by onReaderDetached; setAudioVisible only shows the
     * container while this is true.
     */
    private var ready = false
    private var pendingLayout = false
    private var audioVisible = true
    init {
        // Runs once, on first access to the object, so event subscriptions start only when some
        // member is first used.
        EventBusHolder.getEventBus().register(this)
    }

    fun isReady(): Boolean {
        return ready
    }

    /**
     * Hiding always applies, but showing only applies when ready: setAudioVisible(true) before any
     * reader is attached records the flag and leaves the container as it is.
     */
    fun setAudioVisible(visible: Boolean) {
        audioVisible = visible
        if (!visible) {
            getAutoPlayContainer()?.visibility = View.GONE
        } else if (ready) {
            getAutoPlayContainer()?.visibility = View.VISIBLE
        }
    }

    /**
     * Example: if the menu is open when the reader attaches, the last step calls
     * setAudioVisible(false) and the container becomes GONE.
     */
    fun onReaderAttached(readerView: NovelReaderView) {
        AudioAutoPlayController.readerView?.clear()
        AudioAutoPlayController.readerView = WeakReference(readerView)

        notifyReaderReset()

        pendingLayout = false
        // Ready while a reader is attached; nothing set it before, so the container never showed.
        ready = true
        setAudioVisible(!readerView.isMenuShowing() && !readerView.isPanelShowing())
    }

    fun notifyVisibilityChanged() {
        EventBusHolder.getEventBus().post(VisibilityEvent())
    }

    fun notifyPlayStateChanged() {
        EventBusHolder.getEventBus().post(ShowEvent())
    }



    class VisibilityEvent

    class ResetEvent

    class StopEvent

    class ShowEvent

    class PageChangeEvent

    private fun notifyReaderReset() {
        EventBusHolder.getEventBus().post(ResetEvent())
    }

    fun notifyPageChanged() {
        EventBusHolder.getEventBus().post(PageChangeEvent())
    }

    /**
     * The menu's seek bar or previous / next button is about to open another chapter.
     */
    fun onChapterJump() {
        EventBusHolder.getEventBus().post(PageChangeEvent())
    }

    fun notifyAudioStop() {
        EventBusHolder.getEventBus().post(StopEvent())
    }

    fun getReaderView(): NovelReaderView? {
        return readerView?.get()
    }

    /**
     * Returns null when the reader is gone, its parent is not a ViewGroup, or the id is missing or
     * not on a ConstraintLayout.
     */
    fun getAutoPlayContainer(): ConstraintLayout? {
        val reader = getReaderView()
        if (reader != null) {
            val parent = reader.parent
            if (parent != null && parent is ViewGroup) {
                val container =
                    parent.findViewById<View>(R.id.novel_reader_audio_auto_play_container)
                if (container is ConstraintLayout) {
                    return container
                }
            }
        }

        return null
    }

    /**
     * Compares against the tracked view, so a late detach from an older reader leaves a newer one
     * in place. A null argument matches once the reference has been collected or cleared.
     */
    fun onReaderDetached(readerView: NovelReaderView?) {
        val reference = this.readerView
        if (reference != null && reference.get() == readerView) {
            reference.clear()
            ready = false
        }
    }


}
