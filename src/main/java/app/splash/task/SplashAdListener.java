/*
 * Reacts to the rewarded ad on the splash screen by finishing SplashV2Activity after a delay
 * instead of at once. Each closed or failed-to-show event builds and starts a new timer holding
 * this listener. When the timer finishes, its onFinish reads the listener's activity field and
 * calls finish on it.
 */
package app.splash.task;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.obnotro.tiktok.fans.ui.splash.SplashV2Activity;

/**
 * Closed and failed-to-show both finish the activity after 3000 ms; opened and reward do nothing.
 */
public class SplashAdListener extends RewardedAdCallback {
    public final SplashV2Activity activity;
    public SplashAdListener(SplashV2Activity activity){
        this.activity = activity;
    }
    @Override
    public void onRewardedAdClosed() {
        new FinishActivityTimer(this, 3000L, 3000L).start();
    }

    @Override
    public void onRewardedAdFailedToShow(AdError error) {
        new FinishActivityDelayTimer(this, 3000L, 3000L).start();
    }

    @Override
    public void onRewardedAdOpened() {
    }

    @Override
    public void onUserEarnedReward(RewardItem ad) {
    }
}
