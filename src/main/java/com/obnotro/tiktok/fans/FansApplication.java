package com.obnotro.tiktok.fans;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.obnotro.tiktok.fans.billing.BillingClientLifecycle;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.utils.AppPref;
import com.tiktok.followers.likes.mania.R;

import g.a.a.a.m_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide session state: the signed-in user, coins, ids, the one preference file behind every
 * pref call, the SKU details caches, the billing client and analytics.
 */
public class FansApplication extends Application {
    public static FansApplication instance;

    public static User currentUser;
    public static int coins;
    public static int userId;
    /** VIP level (pref "vip"); above 0 the user is VIP. */
    public static int lastSyncTime;
    public static String adId;
    public static List<Media> videoList;

    public SharedPreferences prefs;
    public String androidId;
    public String channel;
    /** SKU details of in-app products, by product id. */
    public Map<String, m_2> pendingRequests = new HashMap<>();
    /** SKU details of subscription products, by product id. */
    public Map<String, m_2> cachedRequests = new HashMap<>();

    private BillingClientLifecycle billingClient;

    /** Keys of the signed-in user's own data; clearUserData removes them. */
    private static final String[] USER_KEYS = {AppPref.USER_JSON, AppPref.LOGIN, AppPref.CREDITS,
            AppPref.VIP, AppPref.USER_ID, AppPref.ONCE_BUY, AppPref.LIKE_ONLY_ONCE,
            AppPref.FOLLOW_ONLY_ONCE, AppPref.LOGIN_TYPE, "buy_promote", "orders"};

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("fans", MODE_PRIVATE);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        channel = installer != null ? installer : "direct";
        if (!prefs.contains(AppPref.FIRST_OPEN)) {
            putPref(AppPref.FIRST_OPEN, System.currentTimeMillis() / 1000);
        }
        coins = prefs.getInt(AppPref.CREDITS, 0);
        userId = prefs.getInt(AppPref.USER_ID, 0);
        lastSyncTime = prefs.getInt(AppPref.VIP, 0);
        currentUser = loadUser();
        RemoteConfig.loadLatestConfig();
    }

    /** Stores Boolean as boolean, Integer as int, Long as long and anything else as its text. */
    public void putPref(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public String getStringPref(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void removePref(String key) {
        prefs.edit().remove(key).apply();
    }

    public void setCoins(int coins) {
        FansApplication.coins = coins;
        putPref(AppPref.CREDITS, coins);
    }

    /** The stored user (pref "user"), or null. */
    public User loadUser() {
        String json = getStringPref(AppPref.USER_JSON, null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    public void saveUser(User user) {
        currentUser = user;
        putPref(AppPref.USER_JSON, new Gson().toJson(user));
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    /** Forgets the signed-in user: their stored data and the session fields. */
    public void clearUserData() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
        currentUser = null;
        coins = 0;
        userId = 0;
        lastSyncTime = 0;
        videoList = null;
    }

    public synchronized BillingClientLifecycle getBillingClient() {
        if (billingClient == null) {
            billingClient = new BillingClientLifecycle(this);
        }
        return billingClient;
    }

    public void trackEvent(String name, Map<String, Object> values) {
        Bundle params = new Bundle();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            params.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        FirebaseAnalytics.getInstance(this).logEvent(name, params);
    }

    public void trackPurchase(String orderId, ProductItem item) {
        Bundle params = new Bundle();
        params.putString("orderId", orderId);
        if (item != null) {
            params.putString("productId", item.productId);
            params.putString("price", item.price);
            params.putString("credits", item.credits);
        }
        FirebaseAnalytics.getInstance(this).logEvent("purchase", params);
    }

    /** A pay tap with no product chosen: tells the user the product is not available. */
    public static void placeholder() {
        Toast.makeText(instance, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
    }
}
