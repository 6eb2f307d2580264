package unnamed

import android.app.Activity
import android.os.SystemClock
import android.view.View
import com.bytedance.novel.ad.AdConfig
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import java.lang.ref.WeakReference
import org.json.JSONException

/**
 * Holds the ad loader, the banner that last rendered, and every banner loaded so far. expressAds
 * exists so that loaded banners can be destroyed later.
 */
class AdManager : BaseAdManager() {
    private var adNative: TTAdNative? = null
    var rewardVideoAd: TTRewardVideoAd? = null
    private var bannerAd: TTNativeExpressAd? = null
    private val expressAds = mutableListOf<TTNativeExpressAd>()
    /**
     * The loader is built from client.context. Until init runs, adNative is null and both load
     * paths only log.
     */
    override fun init() {
        freeAdMonitor = FreeAdMonitor(client.context)
        adNative = TTAdSdk.getAdManager().createAdNative(client.context)
    }
    override fun handleAdRequest(listener: AdActionHandler) {
        if (isDestroy) {
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad req illegal because isDestroy")
            return
        }
        // The handler is held weakly so a pending load does not keep it alive. Every callback goes
        // through get()?., so results are dropped once the handler is gone.
        val handlerRef = WeakReference(listener)
        // The banner spans the screen width in dp and is 15% as tall. For example, 360 dp wide
        // gives 54 dp high.
        val widthFloat =
            ReaderAdHelper.instance.pxToDp(client.context, ReaderAdHelper.instance.getScreenWidth(client.context)).toFloat()
        val adSlot: AdSlot = AdSlot.Builder()
            .setUserData(buildUserData(false))
            .setAdCount(1)
            .setCodeId(bannerAdCodeId2)
            .setImageAcceptedSize(0, 0)
            .setExpressViewAcceptedSize(widthFloat, widthFloat * 0.15f)
            .build()
        adNative?.apply {
            SdkLogger.logInfo("NovelSdk.ad.AdManager", "onNativeExpressAdLoad is running")
            loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // A load can finish after onDestroy has emptied expressAds. Checking again
                    // here keeps a late banner out of the list.
                    if (isDestroy) {
                        SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad req callback illegal because isDestroy")
                        return
                    }
                    if (ads == null) {
                        SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad is null")
                        handlerRef.get()?.onAdError(-1, "onNativeExpressAdLoad is null")
                        return
                    }
                    if (ads.isEmpty()) {
                        SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad is empty")
                        handlerRef.get()?.onAdError(-1, "onNativeExpressAdLoad is empty")
                        return
                    }
                    // Runs before the new banner is added, so the list holds at most the shown
                    // banner plus the new one.
                    removeStaleAds()
                    expressAds.add(ads[0])
                    // activity is null when the reader view is gone.
                    ads[0].setDislikeCallback(client.readerView?.activity, object : AbsDislikeCallback() {
                        @Throws(JSONException::class)
                        override fun onSelected(position: Int, value: String, enforce: Boolean) {
                            super.onSelected(position, value, enforce)
                            handlerRef.get()?.onAdFailure(position, value)
                        }
                    })
                    val interactionListener = object : TTNativeExpressAd.ExpressAdInteractionListener {
                        override fun onAdClicked(view: View?, type: Int) {
                            SdkLogger.logInfo("NovelSdk.ad.AdManager", "banner ad is onAdClicked")
                            handlerRef.get()?.onAdStart()
                        }

                        override fun onAdShow(view: View?, type: Int) {
                            SdkLogger.logInfo("NovelSdk.ad.AdManager", "banner ad is onAdShow")
                            handlerRef.get()?.onAdStop()
                        }

                        override fun onRenderFail(view: View?, msg: String, code: Int) {
                            SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad $code onRenderFail:$msg")
                            handlerRef.get()?.onAdError(code, "onNativeExpressAdLoad onRenderFail:$msg")
                        }

                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            SdkLogger.logInfo("NovelSdk.ad.AdManager", "banner ad is onRenderSuccess $width,$height")
                            handlerRef.get()?.onAdLayout(view, width, height)
                            // bannerAd changes only after a successful render. A banner that never
                            // renders is destroyed by the next removeStaleAds.
                            bannerAd = ads[0]
                        }
                    }
                    ads[0].setExpressInteractionListener(interactionListener)
                    ads[0].render()
                }

                override fun onError(code: Int, msg: String) {
                    SdkLogger.logDebug("NovelSdk.ad.AdManager", "onNativeExpressAdLoad $code error:$msg")
                    handlerRef.get()?.onAdError(code, "onNativeExpressAdLoad error:$msg")
                }

            })
        } ?: run {
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "loadBannerAd error: ttAdNative = null")
        }
    }
    fun startExcitingVideo(activity: Activity, rewardListener: TTRewardVideoAd.RewardAdInteractionListener) {
        // Returns without loading when startTime is positive and more than 15000 ms have passed
        // since adShowTime. While adShowTime is 0, the difference is the whole uptime, so any
        // positive startTime blocks the request.
        if (startTime > 0 && SystemClock.elapsedRealtime() - adShowTime > 15 * 1000) {
            SdkLogger.logDebug("NovelSdk.ad.AdManager", "startExcitingVideo ignore because now requesting exciting ad")
            return
        }
        // Asks for one reward unit. The express size here is the full screen in raw pixels, while
        // the banner uses dp.
        val adSlot: AdSlot = AdSlot.Builder()
            .setSupportDeepLink(true)
            .setRewardName("免广告")
            .setUserData(buildUserData(false))
            .setRewardAmount(1)
            .setCodeId(excitingAdCodeId2)
            .setUserID(Docker.getInstance().getPreferenceStore().getUserId())
            .setOrientation(1)
            .setExpressViewAcceptedSize(ReaderAdHelper.instance.getScreenWidth(client.context).toFloat(), ReaderAdHelper.instance.getScreenHeight(client.context).toFloat())
            .build()

        adNative?.let {
            SdkLogger.logWarning("NovelSdk.ad.AdManager", "startExcitingVideo")
            // The timeout starts before the load and is cancelled on the UI thread in onError and
            // onRewardVideoAdLoad.
            startAdTimeout()
            adShowTime = SystemClock.elapsedRealtime()
            it.loadRewardVideoAd(adSlot, object : RewardVideoAdListener() {
                override fun onError(code: Int, message: String?) {
                    // The timeout cancel and the toast only run when client.context is an
                    // Activity.
                    client.context.let {
                        if (it is Activity) {
                            it.runOnUiThread(object : Runnable {
                                override fun run() {
                                    cancelAdTimeout()
                                    ToastUtils.showToast(client.context, "请求广告失败，请稍后重试：$code")
                                }
                            })
                        }
                    }
                    // Every callback resets adShowTime to 0, whatever the context type.
                    adShowTime = 0
                }

                override fun onRewardVideoCached() {
                    SdkLogger.logWarning("AdInspireLine", "onRewardVideoCached")
                    adShowTime = 0
                }

                override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                    super.onRewardVideoCached(ad)
                    SdkLogger.logWarning("AdInspireLine", "onRewardVideoCached")
                    adShowTime = 0
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    SdkLogger.logWarning("NovelSdk.ad.AdManager", "onRewardVideoAdLoad")
                    // The runnable reads this field when it runs, not the ad passed in. If a later
                    // load replaces the field first, that newer ad is shown.
                    rewardVideoAd = ad
                    client.context.let {
                        if (it is Activity) {
                            it.runOnUiThread(object : Runnable {
                                override fun run() {
                                    cancelAdTimeout()
                                    // The listener is set before showing, so the show callbacks
                                    // reach it.
                                    rewardVideoAd?.setRewardAdInteractionListener(rewardListener)
                                    rewardVideoAd?.showRewardVideoAd(activity)
                                }
                            })
                        }
                    }
                    adShowTime = 0
                }

            })
        } ?: SdkLogger.logDebug("NovelSdk.ad.AdManager", "startExcitingVideo but not native ad")
    }

    // Destroys every cached banner except the one that is currently rendered.
    private fun removeStaleAds() {
        // Works from a snapshot so the list can be rebuilt while iterating.
        val cachedAdList = ArrayList(expressAds)
        expressAds.clear()
        for (item in cachedAdList) {
            if (item != bannerAd) {
                item.destroy()
            } else {
                expressAds.add(item)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Iterates a copy. The clear afterwards drops references to the destroyed banners.
        for (item in ArrayList(expressAds)) {
            item.destroy()
        }
        expressAds.clear()
    }
    /**
     * Clears isPaused on both outcomes. requestCode is never reassigned, so reports always carry
     * 0.
     */
    private inner class PreAdListener : TTAdNative.NativeExpressAdListener {
        private var requestCode = 0
        override fun onError(code: Int, msg: String?) {
            isPaused = false
            reportAdDisplay(requestCode, 0, false, "show_front")
        }

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            isPaused = false
            // A null list reports nothing. An empty list reports success with a count of 0.
            // Binding each wrapper starts its render.
            ads?.let {
                for (ad in it) {
                    val adData = NovelAdData2(ad, AdConfig.PRE_AD_TAG, client)
                    adData.onBindActivity(client.readerView?.activity, client)
                    shownAds.add(adData)
                }
                reportAdDisplay(requestCode, ads.size, true, "show_front")
            }
        }

    }

    /**
     * Same flow as PreAdListener, but it clears isReady, fills pendingAds and reports as
     * show_middle.
     */
    private inner class MidAdListener : TTAdNative.NativeExpressAdListener {
        private var requestCode = 0
        override fun onError(code: Int, msg: String?) {
            isReady = false
            reportAdDisplay(requestCode, 0, false, "show_middle")
        }

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            isReady = false
            ads?.let {
                for (ad in it) {
                    val adData = NovelAdData2(ad, AdConfig.MID_AD_TAG, client)
                    adData.onBindActivity(client.readerView?.activity, client)
                    pendingAds.add(adData)
                }
                reportAdDisplay(requestCode, ads.size, true, "show_middle")
            }
        }

    }

    private val midAdListener = MidAdListener()

    private val preAdListener = PreAdListener()
}
