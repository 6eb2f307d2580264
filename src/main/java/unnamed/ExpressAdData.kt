/*
 * Wraps an express native ad for the reader. The first bind registers the interaction and dislike
 * listeners and starts rendering. After that, the listener's callbacks fill in renderState,
 * adView, the size and the show time. A successful render stores the view and hands it to a bound
 * frame or a container. Shows, clicks and dislikes are reported through the report methods, and
 * release destroys the ad.
 */
package unnamed

import android.app.Activity
import android.os.SystemClock
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import org.json.JSONException

/**
 * renderState tracks the wrapper's state: 0 new, 1 rendering, 2 rendered, 3 render failed, 4
 * released.
 */
class ExpressAdData(ad: TTNativeExpressAd, adType: String, client: ReaderClientWrapper) : NovelAdData(adType, client) {
    private val expressAd = ad
    /**
     * A single inner listener, so its callbacks write this wrapper's state directly.
     */
    private val interactionListener = ExpressInteractionListener()
    private inner class ExpressInteractionListener : TTNativeExpressAd.ExpressAdInteractionListener {
        override fun onAdClicked(view: View?, type: Int) {
            SdkLogger.logInfo("NovelSdk.ad.NovelAdData", "onAdClicked $type")
            reportClick()
        }

        override fun onAdShow(view: View?, type: Int) {
            SdkLogger.logInfo("NovelSdk.ad.NovelAdData", "${chapterInfo?.title},onAdShow $type")
            // elapsedRealtime is monotonic, so shownAt is unaffected by wall-clock changes.
            shownAt = SystemClock.elapsedRealtime()
            reportShow()
        }

        // Setting state 3 means onBindActivity, which renders only from state 0, never renders
        // this wrapper again.
        override fun onRenderFail(view: View?, msg: String?, code: Int) {
            SdkLogger.logDebug("NovelSdk.ad.NovelAdData", "onRenderFail:code=$code, msg=$msg")
            renderState = 3
        }

        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
            SdkLogger.logInfo("NovelSdk.ad.NovelAdData", "onRenderSuccess $width,$height，${containerAttached}")
            // adView is taken from the ad only on success, so a failed render leaves adView
            // untouched.
            adView = expressAd.expressAdView
            adWidth = width
            adHeight = height
            renderState = 2
            // A bound frame is notified first. Otherwise the view attaches to a container if one
            // exists. With neither, the view stays in adView for later.
            adFrame?.bindAd() ?: container ?.let {
                attachToContainer(it)
            }
        }
    }

    /**
     * Modes 5 and 15 report "video", and every other mode, including unlisted ones, reports
     * "image".
     */
    override fun getContentType(): String = when (expressAd.imageMode) {
        5,
        15 -> "video"
        else -> "image"
    }

    /**
     * Readiness depends only on imageMode (15 or 16), never on renderState.
     */
    override fun isAdReady(): Boolean = when (expressAd.imageMode) {
        15,
        16 -> true
        else -> false
    }

    override fun release() {
        SdkLogger.logInfo("NovelSdk.ad.NovelAdData", "release ${chapterInfo?.title} ad ${renderState}")
        expressAd.destroy()
        // Setting 4 after destroy makes any later onBindActivity ignore this wrapper.
        renderState = 4
    }

    override fun onBindActivity(activity: Activity?, client: ReaderClientWrapper) {
        // Only a fresh wrapper registers listeners and renders, so render runs at most once. Binds
        // in any other state are logged and ignored.
        if (renderState == 0) {
            // Registered before render() so that the render success and failure callbacks have a
            // listener to reach.
            expressAd.setExpressInteractionListener(interactionListener)
            expressAd.setDislikeCallback(activity, object : AbsDislikeCallback() {
                @Throws(JSONException::class)
                override fun onSelected(position: Int, value: String) {
                    super.onSelected(position, value)
                    SdkLogger.logInfo("NovelSdk.ad.NovelAdData", "dislike onSelected $position  $value ----> $adType")
                    // Marks the ad and refreshes the page before reporting, so the layout is
                    // redrawn before the dislike feedback is reported.
                    attached = true
                    // When readerLayout.get() returns null, the refresh is skipped but the
                    // feedback is still reported.
                    client.readerLayout.get()?.apply {
                        refreshPage()
                    }
                    reportFeedback(position, value)
                }

            })
            SdkLogger.logInfo("NovelSdk.ad.NovelAdData", "render start")
            expressAd.render()
            renderState = 1
        } else {
            // Covers states 1 to 4, so a rendering, rendered, failed or released wrapper is never
            // rendered twice.
            SdkLogger.logInfo("NovelSdk.ad.NovelAdData", "ignore preDraw because state=$renderState")
        }
    }
}
