/*
 * Shows a full-screen rewarded ad: it initializes the ads SDK, starts loading the "exit_rewards"
 * unit through AdsHelper, and polls for up to 5 s for the loaded ad. The first time the ad is
 * loaded, it logs the impression event and shows the ad with a SplashAdListener. If no ad becomes
 * ready, the activity finishes at the end of the 5 s. A separate 50 s timer finishes it in any
 * case, and the back key is ignored.
 */
package com.obnotro.tiktok.fans.ui.splash;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.utils.AdsHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tiktok.followers.likes.mania.R;

import app.splash.task.SplashAdListener;

/**
 * Splash ad activity.
 */
public class SplashV2Activity extends AppCompatActivity {
    public RewardedAd rewardedAd;
    public FirebaseAnalytics firebaseAnalytics;

    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splashv2);

        AdsHelper.setTestDevice();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initializationStatus.getAdapterStatusMap();
            }
        });

        // Loading starts right away and does not wait for initialization to complete.
        rewardedAd = AdsHelper.loadAds(this, RemoteConfig.ads.get("exit_rewards"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // show the rewarded ad as soon as it is loaded, within 5 seconds
        new CountDownTimer(5000, 1000) {
            // rewardShown limits logging the impression and calling show() to the first tick where
            // isLoaded() is true.
            boolean rewardShown = false;

            @Override
            public void onTick(long l) {
                // The flag is set before showing, so later ticks and onFinish skip the show.
                if (!rewardShown && rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardShown = true;

                    Bundle params = new Bundle();
                    firebaseAnalytics.logEvent("ad_rewards_exit_IMP", params);

                    if (rewardedAd != null && rewardedAd.isLoaded()) {
                        rewardedAd.show(SplashV2Activity.this, new SplashAdListener(SplashV2Activity.this));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Last check for an ad that loaded after the final tick.
                if (!rewardShown) {
                    if (rewardedAd != null && rewardedAd.isLoaded()) {
                        rewardShown = true;
                        Bundle params = new Bundle();
                        firebaseAnalytics.logEvent("ad_rewards_exit_IMP", params);

                        if (rewardedAd != null && rewardedAd.isLoaded()) {
                            rewardedAd.show(SplashV2Activity.this, new SplashAdListener(SplashV2Activity.this));
                        }
                    }
                }

                // When an ad was shown, the activity stays open for SplashAdListener; only the
                // no-ad case closes here.
                if (!rewardShown) {
                    SplashV2Activity.this.finish();
                }
            }
        }.start();

        // With the interval equal to the duration, onTick does no work; this timer only closes the
        // screen after 50 s if it is still open.
        new CountDownTimer(50000, 50000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (!SplashV2Activity.this.isFinishing())
                    SplashV2Activity.this.finish();
            }
        }.start();
    }

    /**
     * Back is swallowed, so the screen stays until an ad callback or one of the timers closes it.
     */
    @Override
    public void onBackPressed() {
        // disable system back for ad
    }
}
