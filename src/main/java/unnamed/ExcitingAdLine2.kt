package unnamed

import android.view.View
import com.bykv.vk.openvk.TTRdVideoObject

class ExcitingAdLine2 : ExcitingAdLine(), View.OnClickListener, AdActionListener {
    override fun openExcitingVideo() {
        getClient().readerView?.activity?.let {
            resetState()
            // rdInteractionListener is declared below but is set to a non-null listener at
            // construction, so the !! holds.
            getClient().getManager(AdManager2::class.java)
                .startExcitingVideo(it, rdInteractionListener!!)

            // Both reports run right after the request starts, not after the video plays.
            reportClickNovelAd()
            reportAdPurchaseResult()
        } ?: run {
            SdkLogger.logDebug(TAG, "click exciting video error:activity is null")
        }
    }

    private val rdInteractionListener: TTRdVideoObject.RdVrInteractionListener? = ExcitingVideoInteractionListener(this)


}
