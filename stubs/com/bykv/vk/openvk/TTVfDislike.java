// Stand-in for the "Vf" variant of the ad SDK's dislike callback: not the real SDK.
package com.bykv.vk.openvk;

public interface TTVfDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
