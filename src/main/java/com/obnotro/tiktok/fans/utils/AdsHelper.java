/*
 * Builds an AdMob rewarded ad for a placement and starts loading it. loadAds returns null when the
 * placement is empty or the context is null. Otherwise it creates the RewardedAd and attaches
 * server-side verification options carrying the user id and a JSON of ad id, user id and Android
 * id. It then calls loadAd with a callback that reacts to nothing, and returns the ad right away
 * while the load is still pending.
 */
package com.obnotro.tiktok.fans.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obnotro.tiktok.fans.FansApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.gson.Gson;

import java.util.HashMap;

public class AdsHelper {

    /**
     * Empty body, so calling it has no effect.
     */
    public static void setTestDevice() {
    }

    public static RewardedAd loadAds(
            Context context, String placement) {
        if (TextUtils.isEmpty(placement)||context == null) {
            return null;
        }
        if (TextUtils.isEmpty(placement)) {
            return null;
        }
        RewardedAd ad = new RewardedAd(context, placement);
        // The anonymous callback overrides no methods, so load success and failure get no handling
        // here.
        RewardedAdLoadCallback adListener = new RewardedAdLoadCallback() {};

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        String  id= "B3EEABB8EE11C2BE770B684D95219ECB";
        // Registers the given device as a test device on this request.
        requestBuilder.addTestDevice(id);
        AdRequest request = requestBuilder.build();
        // Custom data sent with the server-side reward verification
        HashMap<String, String> args = new HashMap<>();
        args.put("aaid", FansApplication.adId);
        args.put("userid", String.valueOf(FansApplication.userId));
        args.put("device_id", FansApplication.instance.androidId);
        // The custom data is the JSON of aaid, userid and device_id. The user id is also set on
        // its own.
        String json = new Gson().toJson(args);
        ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
        builder.setCustomData(json);
        // The same user id is sent twice: inside the custom-data JSON and through setUserId.
        ServerSideVerificationOptions options = builder.setUserId("" + FansApplication.userId).build();
        ad.setServerSideVerificationOptions(options);
        ad.loadAd(request, adListener);
        return ad;
    }
}
