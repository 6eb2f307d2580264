package unnamed

import android.widget.ImageView

/**
 * The host's ViewHost: images go through the host's image loader.
 */
class UiProxy : ViewHost() {
    override fun loadImage(url: String, imageView: ImageView) {
        ImageLoadHelper.loadImage2(url, imageView)
    }
}
