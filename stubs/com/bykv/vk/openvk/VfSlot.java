// Stand-in for the "Vf" variant of the ad SDK's ad request: not the real SDK. It carries the open ad SDK
// stand-in's request, which serves both variants.
package com.bykv.vk.openvk;

import com.bytedance.sdk.openadsdk.AdSlot;

public class VfSlot {
    private final AdSlot slot;

    private VfSlot(AdSlot slot) {
        this.slot = slot;
    }

    public AdSlot getAdSlot() {
        return slot;
    }

    public static class Builder {
        private final AdSlot.Builder builder = new AdSlot.Builder();

        public Builder setCodeId(String codeId) {
            builder.setCodeId(codeId);
            return this;
        }

        public Builder setUserData(String userData) {
            builder.setUserData(userData);
            return this;
        }

        public Builder setUserID(String userId) {
            builder.setUserID(userId);
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            builder.setSupportDeepLink(supportDeepLink);
            return this;
        }

        public Builder setOrientation(int orientation) {
            builder.setOrientation(orientation);
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            builder.setImageAcceptedSize(width, height);
            return this;
        }

        public Builder setAdCount(int adCount) {
            builder.setAdCount(adCount);
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            builder.setExpressViewAcceptedSize(width, height);
            return this;
        }

        public Builder setRewardName(String rewardName) {
            builder.setRewardName(rewardName);
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            builder.setRewardAmount(rewardAmount);
            return this;
        }

        public VfSlot build() {
            return new VfSlot(builder.build());
        }
    }
}
