// Stand-in for the "Vf" variant of the ad SDK's loader: not the real SDK. Only the loads and listeners the app
// uses (AlternateAdManager, RewardVideoAdapter).
package com.bykv.vk.openvk;

import java.util.List;

public interface TTVfNative {
    void loadBnExpressVb(VfSlot slot, NtExpressVfListener listener);

    void loadRdVideoVr(VfSlot slot, RdVideoVfListener listener);

    interface NtExpressVfListener {
        void onError(int code, String message);

        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }

    interface RdVideoVfListener {
        void onError(int code, String message);

        void onRdVideoVrLoad(TTRdVideoObject ad);

        void onRdVideoCached();
    }
}
