// Stand-in for the "Vf" variant of the ad SDK: not the real SDK. Only the members the app calls; it offers no image
// loader. Its TTVfConfig is absent, so AdSdkDetector takes the open ad SDK's branch. Its loader serves the open ad
// SDK stand-in's ads (stubs/ads/) through the Vf listeners, with the same rule for rewards.
package com.bykv.vk.openvk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bytedance.sdk.openadsdk.StandInAdNative
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

interface TTImageLoader {
    fun from(url: String): TTImageLoader
    fun to(imageView: ImageView)
}

class TTVfManager {
    /**
     * This is the same fixed text on every run, while the real SDK's manager reports the version
     * of the SDK in use.
     */
    val sdkVersion = "stand-in"

    fun <T> getExtra(type: Class<T>, bundle: Bundle): T? = null

    fun createVfNative(context: Context): TTVfNative = StandInVfNative(context)
}

object TTVfSdk {
    private val manager = TTVfManager()

    @JvmStatic
    fun getVfManager(): TTVfManager = manager
}

/** The Vf loader over the open ad SDK stand-in's loader: each answer is handed on in the Vf listener's terms. */
internal class StandInVfNative(context: Context) : TTVfNative {
    private val loader = StandInAdNative(context)

    override fun loadBnExpressVb(slot: VfSlot, listener: TTVfNative.NtExpressVfListener) {
        loader.loadBannerExpressAd(slot.adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) = listener.onError(code, message)

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) =
                listener.onNtExpressVnLoad(ads.map { StandInNtExpressObject(it) })
        })
    }

    override fun loadRdVideoVr(slot: VfSlot, listener: TTVfNative.RdVideoVfListener) {
        loader.loadRewardVideoAd(slot.adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) = listener.onError(code, message)

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) = listener.onRdVideoVrLoad(StandInRdVideoObject(ad))

            override fun onRewardVideoCached() {
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) = listener.onRdVideoCached()
        })
    }
}

internal class StandInNtExpressObject(private val ad: TTNativeExpressAd) : TTNtExpressObject {
    override fun setDislikeCallback(activity: Activity?, callback: TTVfDislike.DislikeInteractionCallback) {
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() = callback.onShow()

            override fun onSelected(position: Int, value: String?, enforce: Boolean) = callback.onSelected(position, value, enforce)

            override fun onCancel() = callback.onCancel()
        })
    }

    override fun setExpressInteractionListener(listener: TTNtExpressObject.NtInteractionListener) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) = listener.onClicked(view, type)

            override fun onAdShow(view: View?, type: Int) = listener.onShow(view, type)

            override fun onRenderFail(view: View?, message: String?, code: Int) = listener.onRenderFail(view, message, code)

            override fun onRenderSuccess(view: View?, width: Float, height: Float) = listener.onRenderSuccess(view, width, height)
        })
    }

    override fun render() = ad.render()

    override fun destroy() = ad.destroy()
}

internal class StandInRdVideoObject(private val ad: TTRewardVideoAd) : TTRdVideoObject {
    override fun setRdVrInteractionListener(listener: TTRdVideoObject.RdVrInteractionListener) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() = listener.onShow()

            override fun onAdVideoBarClick() = listener.onVideoBarClick()

            override fun onAdClose() = listener.onClose()

            override fun onVideoComplete() = listener.onVideoComplete()

            override fun onVideoError() = listener.onVideoError()

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) =
                listener.onRdVerify(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg)

            override fun onSkippedVideo() = listener.onSkippedVideo()
        })
    }

    override fun showRdVideoVr(activity: Activity?) = ad.showRewardVideoAd(activity)
}
