/*
 * Overrides three ViewHost hooks. Image loading goes to ImageLoadHelper, and the loading and error
 * views are built fresh from the given context on every call.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bytedance.novel.tomatoui.TomatoErrorView
import com.bytedance.novel.tomatoui.TomatoLoadingView

/**
 * The host's ViewHost: images go through the host's image loader.
 */
class UiProxy : ViewHost() {
    override fun loadImage(url: String, imageView: ImageView) {
        ImageLoadHelper.loadImage(url, imageView)
    }

    /** A reader page's loading view. */
    override fun createView(context: Context): View = TomatoLoadingView(context)

    /** A reader page's error view; a tap on it retries. */
    override fun createPlaceholderView(context: Context): View = TomatoErrorView(context)
}
