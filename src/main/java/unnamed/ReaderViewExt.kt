/*
 * Extension functions that reach wrapper-only state by casting the receiver to ReaderClientWrapper
 * or PageViewLayoutPlus; a receiver of any other type makes the cast throw ClassCastException.
 */
package unnamed

import android.arch.lifecycle.LifecycleOwner
import android.widget.FrameLayout
import com.bytedance.novel.reader.PageViewLayoutPlus
import com.bytedance.novel.reader.view.NovelReaderView
import com.belnevio.reader.lib.widget.PageViewLayout

fun <T : BaseManager> ReaderClient.getManager(cls: Class<T>): T = (this as ReaderClientWrapper).getManager(cls)

fun ReaderClient.getLifecycleOwner() : LifecycleOwner = (this as ReaderClientWrapper).lifecycleOwner

fun ReaderClient.getReaderView() : NovelReaderView? = (this as ReaderClientWrapper).readerView
fun PageViewLayout.getTopView() : FrameLayout = (this as PageViewLayoutPlus).topView

fun ReaderClient.getInitPara() : ReaderInitPara = (this as ReaderClientWrapper).readerInitPara
