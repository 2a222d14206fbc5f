// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served here).
// Loads at once (isLoaded() is true right after loadAd, given an ad unit id; the app's load
// callback overrides nothing, so none is called). show() posts opened, the reward
// (RewardItem.DEFAULT_REWARD), closed in that order; an ad shows once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Only the real ad server would verify the reward with them. */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        loaded = !TextUtils.isEmpty(adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean ready = loaded;
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onRewardedAdFailedToShow(new AdError());
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
                callback.onRewardedAdClosed();
            }
        });
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
            }
        });
    }
}
