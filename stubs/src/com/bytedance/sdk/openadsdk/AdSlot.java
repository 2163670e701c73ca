// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) ad request description. A plain stand-in, not the real SDK.
package com.bytedance.sdk.openadsdk;

/**
 * Holds an ad request's settings. The Builder fills a private slot through chained setters, and
 * build copies each field into a new AdSlot, so later setter calls on the same Builder leave slots
 * already built unchanged. Only the count, the express view size and the reward can be read back.
 */
public class AdSlot {
    private String codeId;
    private boolean supportDeepLink;
    private int adCount = 1;
    private float expressViewAcceptedWidth;
    private float expressViewAcceptedHeight;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private String rewardName;
    private int rewardAmount;
    private String userID;
    private int orientation;

    private AdSlot() {
    }

    public int getAdCount() {
        return adCount;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewAcceptedWidth = width;
            slot.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.userID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            AdSlot built = new AdSlot();
            built.codeId = slot.codeId;
            built.supportDeepLink = slot.supportDeepLink;
            built.adCount = slot.adCount;
            built.expressViewAcceptedWidth = slot.expressViewAcceptedWidth;
            built.expressViewAcceptedHeight = slot.expressViewAcceptedHeight;
            built.imgAcceptedWidth = slot.imgAcceptedWidth;
            built.imgAcceptedHeight = slot.imgAcceptedHeight;
            built.rewardName = slot.rewardName;
            built.rewardAmount = slot.rewardAmount;
            built.userID = slot.userID;
            built.orientation = slot.orientation;
            return built;
        }
    }
}
