// Stand-in for the "Vf" variant of the ad SDK's loader: not the real SDK. Only the listener type the app's
// RewardVideoAdapter names; the app calls none of its members.
package com.bykv.vk.openvk;

public interface TTVfNative {
    interface RdVideoVfListener {
    }
}
