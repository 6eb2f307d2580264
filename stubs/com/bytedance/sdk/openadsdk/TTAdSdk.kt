// Stand-in for the open ad SDK: not the real SDK. Only the members the app calls; it offers no image loader.
package com.bytedance.sdk.openadsdk

import android.os.Bundle
import android.widget.ImageView

interface TTImageLoader {
    fun from(url: String): TTImageLoader
    fun to(imageView: ImageView)
}

class TTAdManager {
    val sdkVersion = "stand-in"

    fun <T> getExtra(type: Class<T>, bundle: Bundle): T? = null
}

object TTAdSdk {
    private val manager = TTAdManager()

    @JvmStatic
    fun getAdManager(): TTAdManager = manager
}
