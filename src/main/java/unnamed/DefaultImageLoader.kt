/*
 * Fetches an image over HTTP on one of two pool threads, decodes it with BitmapFactory, and posts
 * the result to the main looper to set it on the ImageView. The connection is disconnected in a
 * finally block once decoding ends, a null bitmap leaves the view unchanged, and an exception on
 * the worker thread is logged.
 */
package unnamed

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bytedance.novel.pangolin.image.INovelImageLoader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads an image URL into an ImageView: fetched and decoded off the main thread, set on the main thread.
 */
class DefaultImageLoader : INovelImageLoader {
    /**
     * Two worker threads, so at most two downloads run at once and later requests wait in the
     * queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun loadImage(url: String, imageView: ImageView) {
        executor.execute {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val bitmap = try {
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
                mainHandler.post {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap)
                    }
                }
            } catch (e: Exception) {
                SdkLogger.logDebug("ImageManager", "load $url failed: $e")
            }
        }
    }
}
