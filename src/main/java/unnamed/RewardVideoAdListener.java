/*
 * Adapts the ad SDK's rewarded video load listener so subclasses need not implement the cached
 * callback. Every other method of the interface stays abstract.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * The open ad SDK's rewarded video load listener with the cached callback given a body, so a loader overrides
 * what it needs and may call super for it; RewardVideoAdapter is the same base for the "Vf" SDK.
 */
public abstract class RewardVideoAdListener implements TTAdNative.RewardVideoAdListener {
    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
    }
}
