// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served here).
// Loads at once (isLoaded() is true right after loadAd; onRewardedAdLoaded is posted to the main
// Looper). show() posts opened, the reward (RewardItem.DEFAULT_REWARD), closed in that order; an ad shows once.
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
    private ServerSideVerificationOptions options;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        loaded = !TextUtils.isEmpty(adUnitId);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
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
                    callback.onRewardedAdFailedToShow(new AdError(1, "The ad is not ready.", "com.google.android.gms.ads"));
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
