/*
 * Checks that DefaultImageLoader downloads an image from a URL and shows it in an ImageView
 * without blocking the caller. A local HTTP server serves a 7×5 PNG built in memory. The test
 * first checks that the view is still empty right after the load call. It then pumps the main
 * looper until a drawable appears and compares its bitmap size with the served image.
 */
package com.quickapp.zuikan

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.DefaultImageLoader
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DefaultImageLoaderTest {

    @Test
    fun loadsTheImageAtAUrlIntoTheView() {
        // Encoding a fresh 7×5 bitmap gives a real PNG whose size the test can check after
        // decoding, so no image file has to be shipped with the test.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 makes the system pick a free port, which is read back through server.address.port
        // when the URL is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/cover.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val view = ImageView(RuntimeEnvironment.getApplication())
            DefaultImageLoader().loadImage("http://127.0.0.1:${server.address.port}/cover.png", view)
            // The drawable must still be null here, which shows that the load runs asynchronously
            // and not inside loadImage.
            assertNull(view.drawable)
            val deadline = System.currentTimeMillis() + 10_000
            // The loop polls for at most 10 seconds. If the image never arrives, the cast below
            // fails instead of the test hanging.
            while (view.drawable == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                // Idling the main looper runs whatever the loader posted to the UI thread, so the
                // drawable can only appear through this call.
                shadowOf(Looper.getMainLooper()).idle()
            }
            val bitmap = (view.drawable as BitmapDrawable).bitmap
            assertEquals(7, bitmap.width)
            assertEquals(5, bitmap.height)
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
