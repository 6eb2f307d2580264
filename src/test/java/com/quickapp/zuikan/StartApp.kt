/*
 * The app is started end to end under Robolectric with native graphics. A content server runs, the
 * app's host preference is pointed at it, and the launcher activity is launched. The consent
 * dialog is answered, and each activity the previous one starts is built in turn until none is
 * left. save renders screens to PNG by drawing the window and, when a dialog is showing, a dimmed
 * layer with the dialog centred on top.
 */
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
import android.widget.TextView
import contentserver.ContentServer
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: starts the content server stand-in and points the app's host setting at it, launches
 * the manifest's LAUNCHER activity under Robolectric, saves the consent dialog as target/screenshot-consent.png,
 * agrees, follows the activities the app starts and saves the screen it lands on as target/screenshot.png.
 * Not a test (surefire runs it only when named with -Dtest).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = ContentServer().start()
        val app = RuntimeEnvironment.getApplication()
        // The host is stored before any activity starts, so the app's first requests already go to
        // the local server.
        app.getSharedPreferences("novel_net", 0).edit().putString("host", server.baseUrl).commit()
        // The launch intent comes from the manifest; the !! fails if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(cls, launch).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The dialog is saved while showing and then agreed to; if no dialog is showing, this step
        // is skipped.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { consent ->
            save(activity, "target/screenshot-consent.png")
            consent.findViewById<TextView>(R.id.app_policy_agree).performClick()
        }
        // Follow the activities the launcher hands on to, as the system would.
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // The loop ends when the current activity started nothing; only the first intent each
            // activity started is followed.
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val nextCls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(nextCls, next).setup().get()
        }
        // A real two-second sleep lets background loads finish before the final idle delivers
        // their results to the views.
        Thread.sleep(2000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        save(activity, "target/screenshot.png")
        println("Server requests: ${server.requests}")
        server.stop()
    }

    private fun save(activity: Activity, path: String) {
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            // Half-transparent black dims the screen behind the dialog.
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            val top: View = dialog.window!!.decorView
            canvas.save()
            // The dialog's window is centred on the screen. For example, a 900x600 dialog on a
            // 1080x1920 screen is drawn at (90, 660).
            canvas.translate((screen.width - top.width) / 2f, (screen.height - top.height) / 2f)
            top.draw(canvas)
            canvas.restore()
        }
        val out = File(path)
        // PNG is lossless, so the quality of 100 has no effect on the output.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${activity.javaClass.name} saved to ${out.absolutePath}")
    }
}
