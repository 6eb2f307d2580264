// Stand-in for the "Vf" variant of the ad SDK's rewarded video: not the real SDK. Only the members the app calls
// and the listener it implements (ExcitingVideoInteractionListener).
package com.bykv.vk.openvk;

import android.app.Activity;

public interface TTRdVideoObject {
    void setRdVrInteractionListener(RdVrInteractionListener listener);

    void showRdVideoVr(Activity activity);

    interface RdVrInteractionListener {
        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onVideoError();

        void onRdVerify(boolean rdVerify, int rdAmount, String rdName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
