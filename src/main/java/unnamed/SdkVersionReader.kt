/*
 * Reports the ad SDK version, read from TTVfSdk when AdSdkDetector finds the ad SDK and from
 * TTAdSdk otherwise.
 */
package unnamed

import com.bykv.vk.openvk.TTVfSdk
import com.bytedance.sdk.openadsdk.TTAdSdk

object SdkVersionReader {
    val sdkVersion: String
        get() = if (AdSdkDetector.isAdSdkPresent())
            TTVfSdk.getVfManager().sdkVersion
        else
            TTAdSdk.getAdManager().sdkVersion
}
