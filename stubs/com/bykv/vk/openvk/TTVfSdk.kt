// Stand-in for the "Vf" variant of the ad SDK: not the real SDK. Only the members the app calls; it offers no image
// loader. Its TTVfConfig is absent, so AdSdkDetector takes the open ad SDK's branch.
package com.bykv.vk.openvk

import android.os.Bundle
import android.widget.ImageView

interface TTImageLoader {
    fun from(url: String): TTImageLoader
    fun to(imageView: ImageView)
}

class TTVfManager {
    val sdkVersion = "stand-in"

    fun <T> getExtra(type: Class<T>, bundle: Bundle): T? = null
}

object TTVfSdk {
    private val manager = TTVfManager()

    @JvmStatic
    fun getVfManager(): TTVfManager = manager
}
