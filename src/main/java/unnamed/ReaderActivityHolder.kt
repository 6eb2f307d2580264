/*
 * Holds the current reader activity through a weak reference; detaching clears it no matter which
 * activity is passed.
 */
package unnamed

import com.bytedance.novel.view.NovelReaderActivity
import java.lang.ref.WeakReference

object ReaderActivityHolder {
    private var activityRef: WeakReference<NovelReaderActivity>? = null

    fun attachActivity(activity: NovelReaderActivity) {
        activityRef = WeakReference(activity)
    }

    fun detachActivity(activity: NovelReaderActivity) {
        activityRef = null
    }
}
