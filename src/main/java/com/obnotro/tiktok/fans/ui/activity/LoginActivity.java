/*
 * Drives the sign-in screen: the user types an account name, the view model looks it up by one or
 * more methods tried in turn, the profile it finds is shown for confirmation, and confirming
 * registers it with the backend before MainActivity opens. onCreate starts the remote config fetch
 * and the advertising id lookup, wires the buttons, and observes two LiveData streams of
 * GetUserViewModel: stepLiveData carries an attempt number and resultLiveData carries each
 * lookup's result. The static loginWay holds the next attempt number and links the two observers,
 * so an empty result re-posts it and moves the chain on. Registration writes the account, credits
 * and flags to FansApplication prefs and static fields. A consent dialog and a forced-upgrade
 * dialog appear depending on the remote config.
 */
package com.obnotro.tiktok.fans.ui.activity;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.splash.SplashV2Activity;
import com.obnotro.tiktok.fans.utils.GetConfigResponse;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.obnotro.tiktok.fans.utils.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tiktok.followers.likes.mania.R;

import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the click listener for the sign-in, help and privacy views, so all their
 * taps reach onClick and are told apart by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * loading and tvContinue belong to the profile dialog's Continue button; showProfile sets them
     * again for each new dialog, and the handlers toggle them so only one of the two shows.
     */
    public ProgressBar      loading;
    public TextView         tvContinue;
    /**
     * The profile confirmation dialog; register dismisses it after a successful sign-up.
     */
    public Dialog           dialog;
    public Dialog           privacyDialog;
    public ProgressBar      progressBar;
    /**
     * The user last passed to showProfile.
     */
    public User             user;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Advertising id, written from initAaid's background thread; it stays null until that lookup
     * succeeds, and register leaves the key out while it is empty.
     */
    public String            aaid;
    public EditText          etUsername;

    public GetUserViewModel  loginViewModel;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows the hint.
     */
    public long              clickTime = 0;
    /**
     * Next attempt number in the login chain, counting from 1. Because it is static, every
     * instance of the activity shares it and it outlives any single one.
     */
    public static int        loginWay = 1;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ivSignin:

                String username = etUsername.getText().toString();

                // A blank or all-space name is rejected before any lookup starts.
                if (username == null || username.trim().length() == 0) {
                    Toast.makeText(getBaseContext(), R.string.login_user_empty, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Length is counted after trimming, so at least four characters are needed: "abc"
                // and " abc " are rejected, "abcd" passes. The lookup itself gets the untrimmed
                // text, because the step observer reads the field again.
                if (username.trim().length() <= 3) {
                    Toast.makeText(getBaseContext(), R.string.login_user_error, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Only showError hides this spinner; a found profile opens its dialog while the
                // spinner stays visible.
                progressBar.setVisibility(View.VISIBLE);

                // Every sign-in tap restarts the chain at attempt 1. The observer on stepLiveData
                // runs the actual lookup.
                loginWay = 1;
                loginViewModel.stepLiveData.postValue(loginWay);

                Bundle params = new Bundle();
                // Logs every sign-in tap that passes validation, with no parameters, whether or
                // not the lookup later succeeds.
                mFirebaseAnalytics.logEvent("login", params);

                break;
            case R.id.tvHowGetUser:

                // Opens the help page in whatever app handles web links.
                Uri uri = Uri.parse("https://app.example/how-to-find-username");

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setData(uri);
                // startActivity throws when no activity can handle ACTION_VIEW for the link, and
                // catching here turns that tap into a no-op instead of a crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // no app can open the link
                }
                break;
            // This option has a listener attached but takes no action.
            case R.id.ivSigninWeb:
                break;
            // Both privacy views open the same policy text.
            case R.id.tvPrivacy:
            case R.id.tvPrivacy1:
                uri = Uri.parse("https://app.example/privacypolicy.txt");

                intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // no app can open the link
                }
                break;
            default:
                break;
        }

    }

    @Override
    @Keep
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws; together
        // with the flag it removes the title bar and makes the window fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        // Scoped to this activity, so the view model and its LiveData survive a configuration
        // change such as rotation.
        loginViewModel = new ViewModelProvider(this).get(GetUserViewModel.class);

        // Both calls start work that completes later; the views below are wired without waiting
        // for either.
        loadConfig();
        initAaid();

        etUsername = (EditText) findViewById(R.id.etUsername);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.ivSignin).setOnClickListener(this);
        findViewById(R.id.ivSigninWeb).setOnClickListener(this);
        findViewById(R.id.tvHowGetUser).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.tvPrivacy1).setOnClickListener(this);

        ConstraintLayout privacyLayout = findViewById(R.id.privacyLayout);

        etUsername.setFocusable(true);
        etUsername.setFocusableInTouchMode(true);
        // Focus on the name field plus the always-visible input mode below opens the keyboard as
        // soon as the screen appears.
        etUsername.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Runs one login attempt per posted value. An empty result (resultLiveData) posts loginWay
        // again, so attempts continue until a user comes back or the chain ends in showError.
        loginViewModel.stepLiveData.observe(this, integer -> {

            // The name is read again on every attempt rather than passed along, so each step of
            // the chain uses whatever the field holds at that moment.
            String inputName = etUsername.getText().toString();

            int way = integer;
            // the remote config maps each attempt number to a login method
            List<String> fallbacks = RemoteConfig.login;
            // Example with a config list of ["3","1"]: attempt 1 runs method 3 (profile), attempt
            // 2 runs method 1 (username), and attempt 3 exceeds the size 2, setting errorState 1
            // and ending in showError. With no list or an empty one, the attempt number is used as
            // the method directly, so attempt 4 falls to the default branch.
            if (fallbacks != null && fallbacks.size() > 0) {
                if (way > fallbacks.size()) {
                    loginViewModel.errorState = 1;
                    showError();
                    return;
                }
                // Each list entry must be a decimal number, since parseInt throws otherwise.
                way = Integer.parseInt(fallbacks.get(way - 1));
            }

            switch (way) {
                case 1:
                    loginViewModel.loginByUsername(inputName);
                    break;
                case 3:
                    loginViewModel.loginByProfile(inputName);
                    break;
                case 2:
                    loginViewModel.loginFallback(inputName);
                    break;
                // No lookup method is called on this branch; the user only sees the error toast.
                default:
                    way = 0;
                    showError();
                    break;
            }

            // The next attempt follows this attempt's index, whichever method it mapped to.
            // After an unknown method, way 0 makes the next attempt 1.
            loginWay = way == 0 ? 1 : integer + 1;
        });

        // Each result either ends the chain or asks for another attempt: a null result, or one
        // without data, re-posts loginWay as the step observer last set it after starting the
        // previous attempt.
        loginViewModel.resultLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                Result<User> result = (Result<User>) value;
                if (result == null || result.getData() == null) {
                    loginViewModel.stepLiveData.postValue(loginWay);
                } else {
                    final User user = result.getData();
                    // runOnUiThread builds the dialog on the main thread, running it at once when
                    // the caller is already there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProfile(user);
                        }
                    });
                }
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The consent layout and dialog follow RemoteConfig.config as it stands at this point; a
        // config stored later by loadConfig's callback does not run this check again.
        if (RemoteConfig.config.isEnableGDPR()) {
            privacyLayout.setVisibility(View.VISIBLE);
            showGdprDialog();
        } else {
            privacyLayout.setVisibility(View.INVISIBLE);
        }



        // Notification channels exist only from Android 8.0 (API 26). Creating a channel with an
        // id that already exists adds no second channel, so repeating this on every start still
        // leaves a single one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Fetches the remote config, copies its parts into RemoteConfig's static fields, saves them,
     * and shows a blocking dialog when the response demands an upgrade.
     */
    public void loadConfig() {
        FansApiService.getConfig(new ApiService.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Result<GetConfigResponse> result = (Result<GetConfigResponse>) obj;
                if (result.isOK()) {
                    GetConfigResponse entity = result.getData();
                    // A response with no data, or with no follows part, is dropped as a whole:
                    // nothing in RemoteConfig changes and nothing is saved.
                    if (entity == null) {
                        return;
                    }
                    if (entity.getFollows() == null) {
                        return;
                    }
                    // These three are copied even when they are null, while each field below keeps
                    // its previous value whenever the response leaves it out.
                    RemoteConfig.getlikesConfig = entity.getLikes();
                    RemoteConfig.getFollowConfig = entity.getFollows();
                    RemoteConfig.productsConfig = entity.getProducts();

                    if (entity.getLikeFollowProducts() != null) {
                        RemoteConfig.getIapLikeFollowConfig = entity.getLikeFollowProducts();
                    }
                    if (entity.getFollowCreditsSubProducts() != null) {
                        RemoteConfig.getIapFollowCreditsSubConfig = entity.getFollowCreditsSubProducts();
                    }
                    if (entity.getLikeProducts() != null) {
                        RemoteConfig.getIapLikesConfig = entity.getLikeProducts();
                    }
                    if (entity.getFollowProducts() != null) {
                        RemoteConfig.getIapFollowConfig = entity.getFollowProducts();
                    }
                    if (entity.getSubscribeProducts() != null) {
                        RemoteConfig.subscribeConfig = entity.getSubscribeProducts();
                    }
                    if (entity.getPay() != null) {
                        RemoteConfig.pay = entity.getPay();
                    }
                    if (entity.getAds() != null) {
                        RemoteConfig.ads = entity.getAds();
                    }
                    if (entity.getHomeInterPostion() != null) {
                        RemoteConfig.homeInterPostion = entity.getHomeInterPostion();
                    }
                    if (entity.getHomeRewardsPostion() != null) {
                        RemoteConfig.homeRewardsPostion = entity.getHomeRewardsPostion();
                    }
                    if (entity.getConfig() != null) {
                        RemoteConfig.config = entity.getConfig();
                    }
                    if (entity.getLogin() != null) {
                        // This list sets the order of methods that the step observer in onCreate
                        // tries.
                        RemoteConfig.login = entity.getLogin();
                    }
                    if (entity.getVideoCheck() != null) {
                        RemoteConfig.video = entity.getVideoCheck();
                    }
                    if (entity.getUserCheck() != null) {
                        RemoteConfig.user = entity.getUserCheck();
                    }
                    // keep the fetched config for later starts
                    RemoteConfig.save();
                    // The upgrade dialog cannot be closed by back or by an outside tap, and its
                    // only button opens the upgrade link. runOnUiThread builds it on the main
                    // thread, whatever thread the callback uses.
                    if (entity.isMustUpgrade()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(entity.getUpgradeTitle())
                                        .setMessage(entity.getUpgradeContent())
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.upgrade, (d, which) -> {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(entity.getUpgradeUrl())));
                                            } catch (Exception e) {
                                                // no app can open the link
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed fetch is only logged, and the values already in RemoteConfig stay in
                // use.
                e.printStackTrace();
            }

            @Override
            public Class getResponseClass() {
                return GetConfigResponse.class;
            }
        });
    }

    /**
     * Can be called from any thread: hides the sign-in spinner and shows the generic login error
     * toast.
     */
    private void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                showMsg(getString(R.string.login_error));
            }
        });
    }

    private boolean hasAllPermissionsGranted(final int[] grantResults) {
        for (final int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly and goes through the double-press check in exit.
        exit();
    }

    private void exit() {
        // Two back presses within 2000 ms leave the screen. A press at time t shows the hint and
        // records t. A second press at t+1500 differs by 1500, which is not above 2000, so
        // SplashV2Activity opens and this activity finishes. A second press at t+2500 only shows
        // the hint again.
        if (System.currentTimeMillis() - clickTime > 2000L) {
            Toast.makeText(LoginActivity.this, R.string.back_exit, Toast.LENGTH_SHORT)
                    .show();
            clickTime = System.currentTimeMillis();
        } else {
            startActivity(new Intent(LoginActivity.this, SplashV2Activity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Sends the back key through onBackPressed and consumes it, so the default key handling
        // never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new confirmation dialog on each call, showing the found user's avatar, name,
     * follower count and heart count. Cancel closes it; Continue stores the user and calls
     * register.
     */
    public final void showProfile(final User user) {
        this.user = user;
        this.dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_user_profile, null);

        this.dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        ImageView ivUserImage = (ImageView) dialogView.findViewById(R.id.ivUserImage);

        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.default_profile)
                .priority(Priority.HIGH);

        // Glide loads the avatar at high priority and falls back to default_profile when loading
        // fails. CenterCrop fills the view first, then RoundedCorners rounds the corners with a
        // 90-pixel radius.
        Glide.with(this).load(user.getAvatar())
                .apply(requestOptions).transform(new CenterCrop(),new RoundedCorners(90))
                .into(ivUserImage);

        TextView tvUserName = (TextView) dialogView.findViewById(R.id.tvUserName);
        TextView tvFollowers = (TextView) dialogView.findViewById(R.id.tvFollowers);
        TextView tvUserLikes = (TextView) dialogView.findViewById(R.id.tvUserLikes);

         tvContinue = (TextView) dialogView.findViewById(R.id.tvContinue);
         loading = (ProgressBar) dialogView.findViewById(R.id.loading);

        tvUserName.setText(user.getUsername());
        tvFollowers.setText(Utils.convert(user.getFans()));
        tvUserLikes.setText(Utils.convert(user.getHeart()));

        View continueView = dialogView.findViewById(R.id.btnContinue);
        dialogView.findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Restores the button text in case Continue was pressed before Cancel.
                loading.setVisibility(View.GONE);
                tvContinue.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

        continueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Data stored for any earlier account is cleared before the new user is saved and
                // sent to register. The spinner replaces the button text while the request runs.
                FansApplication.instance.clearUserData();

                loading.setVisibility(View.VISIBLE);

                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent("getlikes_continue", params);

                tvContinue.setVisibility(View.INVISIBLE);
                FansApplication.instance.saveUser(user);
                register(user);
            }
        });

        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setGravity(Gravity.CENTER);
        }

        // Not cancelable, so only Cancel or a successful register closes it.
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * Shows a short toast from any thread by posting it to the main thread.
     */
    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the user's profile to the backend. On success it stores the account state and moves to
     * MainActivity; otherwise it shows the server's message or a network error.
     */
    public void register(User user) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", user.getUsername());
        params.put("uid", user.getUid());
        params.put("avatar", user.getAvatar());

        // Numbers become strings through concatenation; for example, fans 1200 is sent as "1200".
        params.put("following", user.getFollowing() + "");
        params.put("fans", user.getFans() + "");
        params.put("video", user.getVideo() + "");
        params.put("digg", user.getDiggCount() + "");
        params.put("secUid", user.getSecUid());
        params.put("secret", String.valueOf(user.isSecret()));
        params.put("heart", user.getHeart() + "");
        // Optional keys are sent only when present. aaid comes from initAaid's background thread,
        // so the key is missing whenever that lookup has not finished yet or has failed.
        String installationId = FansApplication.instance.getStringPref("Installation", null);
        if (!TextUtils.isEmpty(installationId)) {
            params.put("installationId", installationId);
        }
        if (!TextUtils.isEmpty(aaid)) {
            params.put("aaid", aaid);
        }

        FansApiService.registerUser(params, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Result<GetUseResponse> entity = (Result<GetUseResponse>) obj;
                if (entity.isOK()) {
                    GetUseResponse getUseResponse = entity.getData();
                    // The user is saved again here and also stored as Gson JSON under the user
                    // key, next to the is_login flag.
                    FansApplication.instance.saveUser(user);
                    FansApplication.instance.putPref("is_login", Boolean.TRUE);
                    FansApplication.instance.putPref("user",
                            new Gson().toJson(user));

                    // rate_us is written only when the response sets it, so a true stored earlier
                    // is never cleared here.
                    if (getUseResponse.isRateUs()) {
                        FansApplication.instance.putPref("rate_us", "true");
                    }

                    int oneOnlyProduct = getUseResponse.getOneOnlyProduct();
                    FansApplication.instance.putPref("once_buy", oneOnlyProduct + "");

                    // 保存登录积分
                    FansApplication.coins = getUseResponse.getCredits();
                    // The server id goes both into a static field and, further down, into the
                    // userid pref.
                    FansApplication.userId = getUseResponse.getId();

                    boolean onceLike = getUseResponse.isLikeOnce();
                    boolean onceFollow = getUseResponse.isFollowOnce();

                    FansApplication.instance.putPref("like_only_once", onceLike);
                    FansApplication.instance.putPref("follow_only_once", onceFollow);

                    FansApplication.instance.putPref("userid", getUseResponse.getId());
                    FansApplication.instance.setCoins(getUseResponse.getCredits());


                    HashMap<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("af_registration_method", "Tiktok");
                    eventValues.put("af_customer_user_id", "" + FansApplication.userId);

                    // Reports the login together with the registration method and the server user
                    // id.
                    FansApplication.instance.trackEvent("af_login", eventValues);

                    // MainActivity starts before this activity finishes, so pressing back from
                    // there does not return to sign-in.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                    startActivity(intent);

                    dialog.dismiss();

                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the server's own message for a rejected registration.
                            showMsg(entity.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMsg("login Connect failed, please check network connection.");
                    }
                });
            }

            @Override
            public Class getResponseClass() {
                return GetUseResponse.class;
            }
        });
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread, so it
     * runs on a new thread. The id is copied to this activity, to FansApplication.adId and to the
     * aaid pref, and any failure is only logged, leaving aaid null.
     */
    public void initAaid() {
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo =
                            AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    if (adInfo != null) {
                        LoginActivity.this.aaid = adInfo.getId();
                        FansApplication.adId = LoginActivity.this.aaid;
                        FansApplication.instance.putPref("aaid", LoginActivity.this.aaid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(r).start();
    }

    public void showGdprDialog() {
        // Only the stored value "1" skips the dialog, so a decline, stored as "2", brings it back
        // on the next visit.
        if ("1".equalsIgnoreCase(FansApplication.instance.getStringPref("showed_gdpr", null))) {
            return;
        }
        this.privacyDialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_gdpr, null);

        this.privacyDialog.setContentView(dialogView);

        Window window = privacyDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        View agreeView = dialogView.findViewById(R.id.ivPositiveButton);
        View disagreeView = dialogView.findViewById(R.id.ivNegativeButton);
        disagreeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Declining logs an event and closes the dialog; the "2" stored here does not stop
                // it from appearing later.
                FansApplication.instance.putPref("showed_gdpr", "2");
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent("gdpr_decline", params);

                privacyDialog.dismiss();
            }
        });

        agreeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Accepting stores "1", the only value that stops the dialog from being shown
                // again.
                FansApplication.instance.putPref("showed_gdpr", "1");
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent("gdpr_accept", params);

                privacyDialog.dismiss();
            }
        });

        Window window2 = privacyDialog.getWindow();
        if (window2 != null) {
            window2.setGravity(Gravity.CENTER);
        }

        // Not cancelable, so the user must press one of the two buttons to close it.
        this.privacyDialog.setCancelable(false);
        this.privacyDialog.show();
    }
}
