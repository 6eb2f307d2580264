// Stand-in for the "Vf" variant of the ad SDK's rewarded video: not the real SDK. Only the listener the app
// implements (ExcitingVideoInteractionListener).
package com.bykv.vk.openvk;

public interface TTRdVideoObject {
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
