package com.quickapp.zuikan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: launches the manifest's LAUNCHER activity in the app's process under Robolectric and
 * saves what the screen shows as target/screenshot.png. Not a test (surefire runs it only when named with -Dtest).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Follow the activities the launcher hands on to, as the system would.
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val nextCls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(nextCls, next).setup().get()
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            val top: View = dialog.window!!.decorView
            canvas.save()
            canvas.translate((screen.width - top.width) / 2f, (screen.height - top.height) / 2f)
            top.draw(canvas)
            canvas.restore()
        }
        val out = File("target/screenshot.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${activity.javaClass.name} saved to ${out.absolutePath}")
    }
}
