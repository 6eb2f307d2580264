/*
 * Starts a rewarded video through the client's AlternateAdManager, using the line's own
 * interaction listener, and reports the click right away. When the client has no reader view or
 * the view has no activity, it only logs. The purchase result is left to the listener.
 */
package unnamed

import android.view.View
import com.bykv.vk.openvk.TTRdVideoObject

class AlternateExcitingAdLine : ExcitingAdLine(), View.OnClickListener, AdActionListener {
    override fun openExcitingVideo() {
        client!!.readerView?.activity?.let {
            resetState()
            // rdInteractionListener is declared below but is set to a non-null listener at
            // construction, so the !! holds.
            client!!.getManager(AlternateAdManager::class.java)
                .startExcitingVideo(it, rdInteractionListener!!)

            // The click is reported right after the request starts; the purchase result only after a
            // verified reward, in onExcitingVideoResult.
            reportClickNovelAd()
        } ?: run {
            SdkLogger.logDebug(logTag, "click exciting video error:activity is null")
        }
    }

    private val rdInteractionListener: TTRdVideoObject.RdVrInteractionListener? = ExcitingVideoInteractionListener(this)


}
