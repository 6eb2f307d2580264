/*
 * Theme-change listener that holds the banner and the client weakly. While the banner is alive,
 * each event calls its onAction. Once the banner has been collected, the listener removes itself
 * from the client's event bus.
 */
package unnamed

import com.bytedance.novel.reader.view.NovelReaderView
import java.lang.ref.WeakReference

class WeakBannerObserver<T: AdActionListener>(
    banner: T,
    client: ReaderClientWrapper
) : Listener<NovelReaderView.ThemeChangedEvent> {
    private val banner = WeakReference(banner)
    private val client = WeakReference(client)

    override fun onEvent(t: NovelReaderView.ThemeChangedEvent) {
        this.banner.get()?.let {
            it.onAction()
        } ?:run {
            this.client.get()?.apply {
                getEventBus()?.removeListener(this@WeakBannerObserver)
            }
        }
    }
}
