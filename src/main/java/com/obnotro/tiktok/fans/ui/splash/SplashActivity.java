/*
 * Runs the launch screen: it shows the app version, fetches the advertising id once, subscribes to
 * the "system" push topic once, and decides whether a launch interstitial is used. The
 * interstitial is used for logged-out users and for non-vip logged-in users. One second after
 * onCreate, StartupRunnable either hands a stored user to the web API or moves on to showAds() or
 * jumpActivity(). showAds() waits for the interstitial and shows it, and the ad's close, the
 * impression timer or the countdown's end all lead to jumpActivity(). The flags showAds, showed
 * and jumped are shared by these callbacks, so navigation happens at most once.
 */
package com.obnotro.tiktok.fans.ui.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.LoginActivity;
import com.obnotro.tiktok.fans.ui.activity.WebSafeActivity;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.AdsHelper;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tiktok.followers.likes.mania.R;

import app.splash.task.SplashJumpTimer;
import app.splash.task.UserLoadCallback;

import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    /**
     * Assigned at the end of onCreate; sendEvent uses it from the ad callbacks.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created only when showAds is true in onCreate, otherwise it stays null, which showAds()
     * checks before starting its countdown.
     */
    public InterstitialAd mInterstitialAd;

    /**
     * Main-thread handler that carries the delayed StartupRunnable; onDestroy removes everything
     * pending on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * showAds is decided in onCreate and turned off by the ad error callback. showed stops the
     * countdown from calling show() a second time.
     */
    public boolean showAds = false;
    public boolean showed = false;
    /**
     * Set by the first jumpActivity() call so the ad close, the jump timer and the countdown
     * cannot start a second activity.
     */
    public boolean jumped = false;
    /** The ad countdown of showAds(), cancelled with the pending start when the screen goes. */
    public CountDownTimer timer;

    /**
     * Sets the test devices and the unit id from RemoteConfig.ads before MobileAds.initialize, and
     * only starts loading inside the initialization callback.
     */
    private void initAds() {
        // set ads test devices
        AdsHelper.setTestDevice();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(com.obnotro.tiktok.fans.config.RemoteConfig.ads.get("ad_Inter_launch"));

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, ?> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                }

                // load ads
                loadAds();
            }
        });
    }

    public final void jumpActivity() {
        // the ad's close and the jump timer both call this: navigate once
        if (jumped) return;
        jumped = true;
        // Login is judged by a stored user with a non-null username; anything else goes to
        // LoginActivity.
        User user = FansApplication.instance.loadUser();
        // if is login? goto MainActivity : goto LoginActivity
        Class target = (user == null || user.getUsername() == null) ?
                LoginActivity.class : MainActivity.class;

        int vip = FansApplication.instance.prefs.getInt("vip", 0);
        int safeClick = FansApplication.instance.prefs.getInt("safe_click_count", 0);

        // show WebSafeActivity by remote config setting, but not for vip users
        if (vip == 0 && safeClick <= RemoteConfig.config.getSafeClickCount()) {
            startActivity(new Intent(SplashActivity.this, WebSafeActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, target));
            finish();
        }
    }

    // load admob ads
    private void loadAds() {
        AdRequest.Builder builder = new AdRequest.Builder();
        final AdRequest adRequest = builder.build();
        // Built as a JumpTask with this activity so that SplashJumpTimer, started below, gets the
        // listener and through it the splash screen.
        AdListener adListener = new JumpTask(this) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clearing the flag makes a later showAds() call navigate at once instead of
                // waiting out the 10 s countdown; a countdown already running is unaffected.
                showAds = false;
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdImpression() {
                sendEvent("ad_Inter_launch_IMP");

                // A 5000 ms timer, handed this listener, starts at the impression; together with
                // onAdClosed it gives a second route to navigation.
                SplashJumpTimer timer = new SplashJumpTimer(this, 5000L, 5000L);
                timer.start();
            }

            @Override
            public void onAdClicked() {
                sendEvent("ad_Inter_launch_click");
            }

            @Override
            public void onAdClosed() {
                // Navigation continues from here once onAdClosed fires after the ad.
                jumpActivity();
            }
        };

        try {
            // If loading throws, the exception is dropped and isLoaded() stays false, so the
            // countdown in showAds() ends with jumpActivity().
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(adListener);
        } catch (Exception ignore) {
        }
    }

    /**
     * Checks once a second for up to 10 s (10000 ms, 1000 ms ticks) and calls show() at the first
     * tick where isLoaded() is true.
     */
    public final void showAds() {
        if (showAds && mInterstitialAd != null) {
            try {
                // CountDownTimer calls onTick right after start() and then about every second, so
                // a loaded ad can be shown with almost no wait.
                timer = new CountDownTimer(10000, 1000) {

                    @Override
                    public void onTick(long l) {
                        if (!showed && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            showed = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // An ad that loaded since the last tick is shown; its close navigates.
                        if (!showed && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            showed = true;
                        }
                        // When an ad was shown, navigation is left to onAdClosed or the impression
                        // timer; only the no-ad case navigates here.
                        if (!showed) {
                            jumpActivity();
                        }
                    }
                };
                timer.start();
            } catch (Exception e) {
                e.printStackTrace();
                this.jumpActivity();
            }
        } else {
            this.jumpActivity();
        }
    }

    /**
     * The "subscribe_system_push" pref is written only after a successful subscribe, so a failed
     * attempt is retried on the next launch.
     */
    private void subScribe() {
        String init = FansApplication.instance.getStringPref("subscribe_system_push", null);
        if ("1".equals(init)) {
            return;
        }

        Task<Void> task = FirebaseMessaging.getInstance()
                .subscribeToTopic("system");
        OnCompleteListener<Void> complete = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // init push subscribe system topic
                    FansApplication.instance.putPref("subscribe_system_push", "1");
                }
            }
        };
        task.addOnCompleteListener(complete);
    }

    /**
     * The launch interstitial's listener; SplashJumpTimer reaches the splash screen through it.
     */
    public static class JumpTask extends AdListener {
        /**
         * The splash screen this listener was created for.
         */
        public final SplashActivity splashActivity;

        public JumpTask(SplashActivity splashActivity) {
            this.splashActivity = splashActivity;
        }
    }

    /**
     * Posted by process() one second after onCreate; splashActivity is that same activity.
     */
    public final class StartupRunnable implements Runnable {
        public final SplashActivity splashActivity;

        public StartupRunnable(SplashActivity splashActivity) {
            this.splashActivity = splashActivity;
        }

        @Override
        public final void run() {
            // sync user
            User user = FansApplication.instance.loadUser();
            // FansApplication.lastSyncTime is given the stored vip value here, as updateProfile
            // later gives it getVip().
            FansApplication.lastSyncTime = FansApplication.instance.prefs.getInt("vip", 0);
            if (user != null && user.getUsername() != null) {
                // A logged-in user is passed with this runnable to UserLoadCallback; no ad or
                // navigation call is made on this path here.
                ApiService.getUserByWebApi(user.getUsername(), new UserLoadCallback(this, user));
            } else {
                if (showAds)
                    splashActivity.showAds();
                else
                    jumpActivity();
            }
        }
    }

    /**
     * Uploads the profile. On failure, coins falls back to the stored "credits" pref. On success,
     * the server's credits, id and vip replace both the static fields and the prefs.
     */
    public final void updateProfile(User user) {
        // prepare upload info
        UserLifecycle.uploadProfile(user, new ApiService.ApiCallback() {
            @Override
            public void onFailure(Exception e) {
                FansApplication.coins = FansApplication.instance.prefs.getInt("credits", 0);
            }

            @Override
            public void onSuccess(Object response) {
                // Unchecked cast; the response is expected to be the Result wrapper around the
                // class given by getResponseClass().
                Result<GetUseResponse> result = (Result<GetUseResponse>) response;
                GetUseResponse getUseResponse = result.getData();
                if (getUseResponse != null) {
                    int credits = getUseResponse.getCredits();

                    FansApplication.coins = credits;
                    FansApplication.userId = getUseResponse.getId();
                    FansApplication.lastSyncTime = getUseResponse.getVip();

                    FansApplication.instance.setCoins(credits);
                    FansApplication.instance.putPref("credits", credits);
                    FansApplication.instance.putPref("vip", getUseResponse.getVip());
                    int once = getUseResponse.getOneOnlyProduct();
                    // Stored as the string "0" or "1"; StoreFragment.onResume compares it with "1"
                    // to drop the one-time product.
                    FansApplication.instance.putPref("once_buy", once + "");
                }
            }

            @Override
            public Class getResponseClass() {
                return GetUseResponse.class;
            }
        });
    }

    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        setAaid();

        final TextView tvAppVersion = findViewById(R.id.tvAppVersion);
        String versionName = "";
        try {
            // On lookup failure versionName stays "", so the label reads just "v".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvAppVersion.setText("v" + versionName);

        // Example: a logged-in user with vip 1 gets no ads; a logged-in user with vip 0 and every
        // logged-out user get ads.
        int vip = FansApplication.instance.prefs.getInt("vip", 0);
        if (FansApplication.instance.prefs.getBoolean("is_login", false)) {
            // show ads for no vip user
            showAds = vip == 0;
        } else {
            showAds = true;
        }

        if (showAds)
            initAds();

        // The start is delayed by one second, so mFirebaseAnalytics, assigned on the next line, is
        // set before the ad callbacks can use it.
        process();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        subScribe();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, including a StartupRunnable that has not
        // run yet.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public void process() {
        StartupRunnable startupRunnable = new StartupRunnable(this);
        handler.postDelayed(startupRunnable, 1_000);
    }

    public void sendEvent(String name) {
        Bundle params = new Bundle();
        // Events are logged with an empty parameter bundle.
        mFirebaseAnalytics.logEvent(name, params);
    }

    /**
     * Skips the lookup when an id is already stored; otherwise it runs on a new thread, because
     * getAdvertisingIdInfo blocks and may not be called on the main thread.
     */
    public void setAaid() {
        String aaid = FansApplication.instance.getStringPref("aaid", "");
        if (!TextUtils.isEmpty(aaid)) return;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

                    // Getting adId
                    if (adInfo != null) {
                        String adId = adInfo.getId();

                        // Kept both in the static field and in the pref that gates the next
                        // lookup.
                        FansApplication.adId = adId;
                        FansApplication.instance.putPref("aaid", adId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(r);
        thread.start();
    }
}
