/*
 * Connects a chapter's ad line to the client's DefaultAdManager. Each override fetches the manager
 * from the client on every call and forwards its work there, so this class holds no ad state of
 * its own beyond what BaseChapterAdLine provides. bindAd takes a page ad from the manager's stock
 * when none was passed in, then lets the base class bind it. showRewardDialog starts a reward
 * video in the reader's activity. Its listener stores the reward verdict on the line until the
 * video closes. On close the stored verdict goes to onExcitingVideoCompleted, and a toast reports
 * whether free-ad time is active.
 */
package unnamed

import android.os.Handler
import android.view.View
import com.bytedance.novel.ad.NovelExcitingAd
import com.bytedance.novel.ad.NovelPageAd
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

open class ChapterAdLine(
    client: ReaderClientWrapper, chapterDetail: NovelChapterDetailInfo, chapterOrder: Int,
    adOptions: NovelAdData?, pageAd: NovelPageAd, excitingAd: NovelExcitingAd?
) : BaseChapterAdLine(client, chapterDetail, chapterOrder, adOptions, pageAd, excitingAd), Handler.Callback, View.OnClickListener {
    override fun bindAd() {
        // A page paged before a page ad was in stock takes one when it is drawn.
        if (adOptions == null) {
            // If takePageAd returns null, adOptions stays null and the base bind runs with no ad.
            // Otherwise the taken ad is tied to this line and chapter before binding.
            adOptions = client.getManager(DefaultAdManager::class.java).takePageAd()?.also {
                it.adFrame = this
                it.chapterInfo = chapterDetail
            }
        }
        super.bindAd()
    }

    override fun addFreeTime(time: Int) {
        // The granted free time goes straight to the manager, which updates the ad view; this line
        // stores nothing.
        client.getManager(DefaultAdManager::class.java).updateAdView(time)
    }
    override fun isNativeAdAvailable(): Boolean {
        // The manager is asked by this chapter's item id and order on every call, with no cached
        // result here.
        return client.getManager(DefaultAdManager::class.java).isChapterLoaded(chapterDetail.itemId, chapterOrder)
    }

    override fun loadChapter(chapterId: String, from: Int) {
        client.getManager(DefaultAdManager::class.java).markChapterLoaded(chapterId, from)
    }
    override fun showRewardDialog() {
        client.readerView?.activity?.let {
            // resetState runs before the video is requested, so it comes ahead of any callback
            // that sets the reward fields.
            resetState()
            client.getManager(DefaultAdManager::class.java).startExcitingVideo(it, object : TTRewardVideoAd.RewardAdInteractionListener {
                override fun onAdClose() {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onAdClose")
                    // The three values come from the 5-argument onRewardVerify and are passed on as stored.
                    onExcitingVideoCompleted(rewardVerified, rewardErrorCode, rewardErrorMsg)
                    // The toast follows the manager's free-ad state after onExcitingVideoCompleted
                    // has run, not rewardVerified directly.
                    if (client.getManager(DefaultAdManager::class.java).isFreeAdActive()) {
                        ToastUtils.showToast(client.context, "已开启${excitingAd?.freeDuration}分钟无广告畅读")
                    } else {
                        ToastUtils.showToast(client.context, "未看完视频，免广告失败")
                    }
                }

                override fun onAdShow() {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onAdShow")
                    reportExcitingVideoShow()
                }

                override fun onAdVideoBarClick() {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onAdVideoBarClick")
                }

                override fun onVideoComplete() {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onVideoComplete")
                }

                override fun onVideoError() {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onVideoError")
                    // Playback errors go to onExcitingVideoError with code -2 and leave the stored
                    // reward fields untouched.
                    onExcitingVideoError(-2, "video error")
                }

                // This three-argument variant has no override modifier and sets only
                // rewardVerified, keeping the earlier error code and message.
                fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onRewardVerify3 $rewardVerify")
                    rewardVerified = rewardVerify
                }

                override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String) {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onRewardVerify5 $rewardVerify,error=$errorCode,msg=$errorMsg")
                    rewardVerified = rewardVerify
                    rewardErrorCode = errorCode
                    rewardErrorMsg = errorMsg
                }

                override fun onSkippedVideo() {
                    SdkLogger.logInfo("NovelSdk.ad.BaseChapterAdLine", "onSkippedVideo")
                }

            })

            // The click is reported right after the video is requested, whether or not it later
            // plays.
            reportClickNovelAd()
        } ?: run {
            // With no activity nothing is reset, started or reported; only a debug line is logged.
            SdkLogger.logDebug("NovelSdk.ad.BaseChapterAdLine", "click exciting video error:activity is null")
        }
    }

}
