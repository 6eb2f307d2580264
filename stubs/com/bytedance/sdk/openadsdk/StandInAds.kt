// Stand-in for the open ad SDK's loader and ads: not the real SDK. It serves the ads listed in stubs/ads/ads.json
// (a title, an image file beside it, a click URL), read from the class path as /ads/ads.json, and answers the
// app's loads, renders, shows, clicks and dislikes through the listeners it registers, on the main thread.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONException
import org.json.JSONObject

/** One ad of stubs/ads/ads.json. */
internal class StandInAd(val title: String, val image: String, val clickUrl: String, val imageMode: Int)

internal object StandInAds {
    private const val FILE = "/ads/ads.json"

    /** The ads of the data file, and the reason a dislike picks. An absent file gives no ads. */
    fun load(): Pair<List<StandInAd>, String> {
        val text = StandInAds::class.java.getResourceAsStream(FILE)?.use { it.reader(Charsets.UTF_8).readText() }
            ?: return Pair(emptyList(), "")
        val json = JSONObject(text)
        val items = json.getJSONArray("ads")
        val ads = (0 until items.length()).map {
            val item = items.getJSONObject(it)
            StandInAd(item.getString("title"), item.optString("image"), item.getString("click_url"),
                item.optInt("image_mode", 3))
        }
        return Pair(ads, json.optString("dislike_reason"))
    }

    fun openImage(name: String) = StandInAds::class.java.getResourceAsStream("/ads/$name")
}

internal class StandInAdNative(private val context: Context) : TTAdNative {
    private val main = Handler(Looper.getMainLooper())

    override fun loadBannerExpressAd(adSlot: AdSlot, listener: TTAdNative.NativeExpressAdListener) {
        val (ads, dislikeReason) = StandInAds.load()
        main.post {
            if (ads.isEmpty()) {
                listener.onError(20001, "no ad")
            } else {
                listener.onNativeExpressAdLoad(ads.take(maxOf(1, adSlot.adCount)).map {
                    StandInExpressAd(context, it, dislikeReason, adSlot)
                })
            }
        }
    }

    /** The page ads (native express, a whole page each) come from the same list as the banners. */
    override fun loadNativeExpressAd(adSlot: AdSlot, listener: TTAdNative.NativeExpressAdListener) =
        loadBannerExpressAd(adSlot, listener)

    override fun loadRewardVideoAd(adSlot: AdSlot, listener: TTAdNative.RewardVideoAdListener) {
        val ad = StandInRewardVideoAd(adSlot)
        main.post {
            listener.onRewardVideoAdLoad(ad)
            listener.onRewardVideoCached(ad)
        }
    }
}

/**
 * The ad's view is its image over its title, with a "×" that picks the dislike reason. Render answers on the
 * main thread with the accepted size; the first attach to a window is the show; a tap is the click and opens
 * the click URL.
 */
internal class StandInExpressAd(
    private val context: Context,
    private val ad: StandInAd,
    private val dislikeReason: String,
    private val slot: AdSlot
) : TTNativeExpressAd {
    private val main = Handler(Looper.getMainLooper())
    private var listener: TTNativeExpressAd.ExpressAdInteractionListener? = null
    private var dislikeCallback: TTAdDislike.DislikeInteractionCallback? = null
    private var view: View? = null
    private var destroyed = false

    /**
     * The activity is ignored and no dislike dialog appears: a tap on the × picks reason 0 at
     * once, whereas the real SDK shows its dislike dialog from that activity and lets the user
     * choose.
     */
    override fun setDislikeCallback(activity: Activity?, callback: TTAdDislike.DislikeInteractionCallback?) {
        dislikeCallback = callback
    }

    override fun setExpressInteractionListener(listener: TTNativeExpressAd.ExpressAdInteractionListener?) {
        this.listener = listener
    }

    /**
     * This stub never calls onRenderFail, whereas the real SDK reports a failed render through it.
     */
    override fun render() {
        main.post {
            if (destroyed) return@post
            val adView = view ?: buildView().also { view = it }
            listener?.onRenderSuccess(adView, slot.expressViewAcceptedWidth, slot.expressViewAcceptedHeight)
        }
    }

    override fun destroy() {
        destroyed = true
        listener = null
        dislikeCallback = null
    }

    override fun getExpressAdView(): View? = view

    override fun getImageMode(): Int = ad.imageMode

    private fun buildView(): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        StandInAds.openImage(ad.image)?.use { image.setImageBitmap(BitmapFactory.decodeStream(it)) }
        layout.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val row = LinearLayout(context)
        val title = TextView(context)
        title.text = ad.title
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        row.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val close = TextView(context)
        close.text = "×"
        close.setOnClickListener { dislike() }
        row.addView(close)
        layout.addView(row)
        layout.setOnClickListener { click(it) }
        layout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                listener?.onAdShow(v, ad.imageMode)
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
        return layout
    }

    private fun click(v: View) {
        listener?.onAdClicked(v, ad.imageMode)
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
        }
    }

    private fun dislike() {
        val callback = dislikeCallback ?: return
        callback.onShow()
        try {
            callback.onSelected(0, dislikeReason, false)
        } catch (e: JSONException) {
        }
    }
}

/** Showing plays no video: it shows, then either completes with a verified reward (only when a test set it) or is skipped, then closes. */
internal class StandInRewardVideoAd(private val slot: AdSlot) : TTRewardVideoAd {
    private val main = Handler(Looper.getMainLooper())
    private var listener: TTRewardVideoAd.RewardAdInteractionListener? = null

    override fun setRewardAdInteractionListener(listener: TTRewardVideoAd.RewardAdInteractionListener?) {
        this.listener = listener
    }

    /**
     * The activity is ignored and no video plays, unlike the real SDK, which plays the video full
     * screen; all the callbacks come in one main-thread post.
     */
    override fun showRewardVideoAd(activity: Activity?) {
        main.post {
            val l = listener ?: return@post
            l.onAdShow()
            if (TTAdSdk.rewardVerified) {
                l.onVideoComplete()
                l.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "")
            } else {
                l.onSkippedVideo()
            }
            l.onAdClose()
        }
    }
}
