/*
 * Process-wide holder for the host's image loader. @Volatile makes a loader set on one thread
 * visible to other threads, and getImageLoader returns null until one is set.
 */
package unnamed

import com.bytedance.novel.pangolin.image.INovelImageLoader

/**
 * Holds the image loader the host app set through NovelFacade.setImageLoader.
 */
object ImageLoaderHolder {
    @JvmField
    val instance = this

    @Volatile
    private var imageLoader: INovelImageLoader? = null

    fun setImageLoader(imageLoader: INovelImageLoader) {
        this.imageLoader = imageLoader
    }

    fun getImageLoader(): INovelImageLoader? = imageLoader
}
