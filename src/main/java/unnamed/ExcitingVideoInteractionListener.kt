/*
 * Relays a video player's callbacks for one AlternateExcitingAdLine. The verify callbacks write
 * the reward verdict onto the line. onClose later reads that verdict back and hands it to
 * onExcitingVideoResult, so a verify call must arrive before close for its verdict to count. Close
 * also shows a toast chosen by the line's free-ad timer.
 */
package unnamed

import com.bykv.vk.openvk.TTRdVideoObject

class ExcitingVideoInteractionListener(private val excitingAdLine: AlternateExcitingAdLine) : TTRdVideoObject.RdVrInteractionListener {
    override fun onClose() {
        SdkLogger.logInfo(excitingAdLine.logTag, "onAdClose")
        // Passes rewardVerified, rewardErrorCode and rewardErrorMsg as onRdVerify last set them.
        excitingAdLine.onExcitingVideoResult(excitingAdLine.rewardVerified, excitingAdLine.rewardErrorCode, excitingAdLine.rewardErrorMsg)
        // freeAdTimer, client and excitingAd are dereferenced with !!, so each must be set on the
        // line before close arrives.
        if (excitingAdLine.freeAdTimer!!.isFreeAdActive()) {
            ToastUtils.showToast(excitingAdLine.client!!.context, "已开启${excitingAdLine.excitingAd!!.freeDuration}分钟无广告畅读")
        } else {
            ToastUtils.showToast(excitingAdLine.client!!.context, "未看完视频，免广告失败")
        }
    }

    override fun onShow() {
        SdkLogger.logInfo(excitingAdLine.logTag, "onAdShow")
        excitingAdLine.reportExcitingVideoShow()
    }

    override fun onVideoBarClick() {
        SdkLogger.logInfo(excitingAdLine.logTag, "onAdVideoBarClick")
    }

    override fun onVideoComplete() {
        SdkLogger.logInfo(excitingAdLine.logTag, "onVideoComplete")
    }

    override fun onVideoError() {
        SdkLogger.logInfo(excitingAdLine.logTag, "onVideoError")
        // Errors report code -2 and leave the stored verdict as it was.
        excitingAdLine.onExcitingVideoError(-2, "video error")
    }

    /**
     * This variant sets only the verdict and, unlike the five-argument override, logs nothing.
     */
    fun onRdVerify(rdVerify: Boolean, rdAmount: Int, rdName: String?) {
        excitingAdLine.rewardVerified = rdVerify
    }

    override fun onRdVerify(rdVerify: Boolean, rdAmount: Int, rdName: String?, errorCode: Int, errorMsg: String) {
        SdkLogger.logInfo(excitingAdLine.logTag, "onRewardVerify " + rdVerify + ",error=" + errorCode + ",msg=" + errorMsg)
        excitingAdLine.rewardVerified = rdVerify
        excitingAdLine.rewardErrorCode = errorCode
        excitingAdLine.rewardErrorMsg = errorMsg
    }

    override fun onSkippedVideo() {
        SdkLogger.logInfo(excitingAdLine.logTag, "onSkippedVideo")
    }

}
