/*
 * Relays theme-change events to a header line through weak references, so it holds neither the
 * line nor the client alive. Once the line is gone, it removes itself from the client's event bus.
 */
package unnamed

import com.bytedance.novel.reader.view.NovelReaderView
import java.lang.ref.WeakReference

class FeedLineThemeListener(
    line: FeedHeaderLine,
    client: ReaderClientWrapper
) :
    Listener<NovelReaderView.ThemeChangedEvent> {
    private val lineRef = WeakReference(line)
    private val clientRef = WeakReference(client)

    override fun onEvent(t: NovelReaderView.ThemeChangedEvent) {
        lineRef.get()?.applyThemeColors() ?: run {
            clientRef.get()?.eventBus?.removeListener(this)
        }
    }
}
