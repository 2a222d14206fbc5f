// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /** The reward an ad unit set up in the ad console would give is not known here. */
    RewardItem DEFAULT_REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 0;
        }
    };

    String getType();

    int getAmount();
}
