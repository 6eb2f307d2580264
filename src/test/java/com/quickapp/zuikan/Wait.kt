/*
 * Test helpers for answers that arrive from other threads, and for starting the SDK. awaitValue
 * drains the main looper, then polls get every 20 ms and returns its first non-null value.
 * startSdk marks the policy as already shown, then builds SplashActivity through setup, which
 * starts the SDK.
 */
package com.quickapp.zuikan

import android.content.Context
import android.os.Looper
import com.bytedance.novel.test.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [get] gives a value (at most 10 s), for answers that come from other threads. */
fun <T> awaitValue(get: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        // This throws IllegalStateException after 10 s of wall time, failing the calling test.
        check(System.currentTimeMillis() < deadline) { "no answer in 10 s" }
        Thread.sleep(20)
    }
}

/** Starts the SDK as a later launch does (consent given before): SplashActivity starts it. */
fun startSdk() {
    RuntimeEnvironment.getApplication().getSharedPreferences("policy_sp", Context.MODE_PRIVATE)
        .edit().putBoolean("key_policy_show", true).commit()
    Robolectric.buildActivity(SplashActivity::class.java).setup()
}
