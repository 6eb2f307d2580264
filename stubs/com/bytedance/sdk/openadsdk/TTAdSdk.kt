// Stand-in for the open ad SDK: not the real SDK. Only the members the app calls; it offers no image loader.
// Its loader serves the ads described in stubs/ads/ (see StandInAds.kt). A rewarded video reports no verified
// reward unless a test says so through setRewardVerifiedForTest.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Bundle
import android.widget.ImageView

interface TTImageLoader {
    fun from(url: String): TTImageLoader
    fun to(imageView: ImageView)
}

class TTAdManager {
    /**
     * A fixed string, where the real SDK's manager reports its own version.
     */
    val sdkVersion = "stand-in"

    fun <T> getExtra(type: Class<T>, bundle: Bundle): T? = null

    fun createAdNative(context: Context): TTAdNative = StandInAdNative(context)
}

object TTAdSdk {
    private val manager = TTAdManager()

    /** Whether a shown rewarded video reports a verified reward: false unless a test's own call sets it. */
    @Volatile
    internal var rewardVerified = false
        private set

    @JvmStatic
    fun getAdManager(): TTAdManager = manager

    /** For tests only: makes the rewarded videos shown from now on report a verified reward (or not). */
    @JvmStatic
    fun setRewardVerifiedForTest(verified: Boolean) {
        rewardVerified = verified
    }
}
