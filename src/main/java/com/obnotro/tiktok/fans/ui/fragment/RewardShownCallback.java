package com.obnotro.tiktok.fans.ui.fragment;

import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

/**
 * A shown reward ad of the follower tab: the reward is only logged (as on the likes tab); once
 * closed, the used ad is loaded again.
 */
public class RewardShownCallback extends RewardedAdCallback {
    public final GetFollowersFragment fragment;
    public final RewardedAd ad;

    public RewardShownCallback(GetFollowersFragment fragment, RewardedAd ad) {
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Log.d("GetFollowersFragment", "onUserEarnedReward: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount());
    }

    @Override
    public void onRewardedAdClosed() {
        if (ad == fragment.rewardAd) {
            fragment.loadRewardAd();
        } else {
            GetFollowersFragment.requestNoCoinAd(fragment);
        }
    }
}
