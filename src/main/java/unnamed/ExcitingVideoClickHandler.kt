/*
 * Runs the rewarded video that turns on the free-ad period. openExcitingVideo resets state, asks
 * DefaultAdManager to load and show the video with rewardListener, and reports the click.
 * onRewardVerify stores the verification flag, error code and message in inherited fields.
 * onAdClose then passes them to onExcitingVideoResult and toasts whether free-ad reading is now
 * on.
 */
package unnamed

import android.view.View
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class ExcitingVideoClickHandler : ExcitingAdLine(), View.OnClickListener, AdActionListener {

    private var rewardListener: TTRewardVideoAd.RewardAdInteractionListener? = object : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onRewardVerify(isRewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String) {
            SdkLogger.logInfo(logTag, "onRewardVerify " + isRewardVerify + ",error=" + errorCode + ",msg=" + errorMsg)
            // These fields stay as set until resetState runs on the next openExcitingVideo.
            rewardVerified = isRewardVerify
            rewardErrorCode = errorCode
            rewardErrorMsg = errorMsg
        }

        fun onRewardVerify(isRewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
            SdkLogger.logInfo(logTag, "onRewardVerify3 " + isRewardVerify)
            rewardVerified = isRewardVerify
        }

        override fun onSkippedVideo() {
            SdkLogger.logInfo(logTag, "onSkippedVideo")
        }

        override fun onAdShow() {
            SdkLogger.logInfo(logTag, "onAdShow")
            reportExcitingVideoShow()
        }

        override fun onAdVideoBarClick() {
            SdkLogger.logInfo(logTag, "onAdVideoBarClick")
        }

        override fun onVideoComplete() {
            SdkLogger.logInfo(logTag, "onVideoComplete")
        }


        override fun onAdClose() {
            SdkLogger.logInfo(logTag, "onAdClose")
            onExcitingVideoResult(rewardVerified, rewardErrorCode, rewardErrorMsg)
            // The toast follows the free-ad timer's state at close, not rewardVerified.
            freeAdTimer.let {
                if (it!!.isFreeAdActive()) {
                    ToastUtils.showToast(client!!.context, "已开启${excitingAd!!.freeDuration}分钟无广告畅读")
                } else {
                    ToastUtils.showToast(client!!.context, "未看完视频，免广告失败")
                }
            }
        }

        override fun onVideoError() {
            SdkLogger.logInfo(logTag, "onVideoError")
            // A playback failure goes to onExcitingVideoError with code -2.
            onExcitingVideoError(-2, "video error")
        }
    }

    override fun openExcitingVideo() {
        client!!.readerView?.let {

            it.activity?.let { activity ->
                resetState()
                // Always uses DefaultAdManager, whichever manager create would pick.
                val adManager = client!!.getManager(DefaultAdManager::class.java)
                adManager.startExcitingVideo(activity, rewardListener!!)
                // The purchase result is reported only after a verified reward, in onExcitingVideoResult.
                reportClickNovelAd()
            } ?: run {
                SdkLogger.logDebug(logTag, "click exciting video error:activity is null")
            }
        } ?: run {
            SdkLogger.logDebug(logTag, "click exciting video error:activity is null")
        }
    }
}
