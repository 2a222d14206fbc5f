/*
 * Keeps one shared instance holding LiveData for status, count, user and message, and provides a
 * static uploadProfile that sends a user's profile to the server. uploadProfile copies the User's
 * fields into a string map, adds the stored installation id and FCM token when they are present,
 * and passes the map to FansApiService.updateProfile. The service callback names GetUseResponse as
 * its response class and forwards the result, cast to Result, to the caller's callback. That
 * callback may be null.
 */
package com.obnotro.tiktok.fans.user;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.AppPref;
import com.obnotro.tiktok.fans.utils.GetUseResponse;

import java.util.HashMap;

public class UserLifecycle implements LifecycleObserver {
    /**
     * Created eagerly when the class loads, so every reader of instance shares the same LiveData
     * objects.
     */
    public static volatile UserLifecycle instance = new UserLifecycle();
    public MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
    public MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    public MutableLiveData<User> userLiveData = new MutableLiveData<>();
    public MutableLiveData<String> messageLiveData = new MutableLiveData<>();

    /**
     * Numeric counts become strings by concatenation with "", so a fan count of 1500 is sent as
     * "1500".
     */
    public static void uploadProfile(User user, ApiService.ApiCallback callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", user.getUid());
        args.put("username", user.getUsername());
        args.put("avatar", user.getAvatar());
        args.put("following", user.getFollowing() + "");
        args.put("fans", user.getFans() + "");
        args.put("video", user.getVideo() + "");
        args.put("digg", user.getDiggCount() + "");
        args.put("like", user.getHeart() + "");
        args.put("secUid", user.getSecUid());
        // Read with a null default. The "installationId" entry is added only when the stored value
        // is non-empty, and is otherwise left out of the request.
        String installationId = FansApplication.instance.getStringPref(
                AppPref.INSTALLATION_ID, null);
        if (!TextUtils.isEmpty(installationId)) {
            args.put("installationId", installationId);
        }
        // The token defaults to "" and is added under "notificationToken" only when non-empty.
        String fcmToken = FansApplication.instance.getStringPref(AppPref.FCM_TOKEN, "");
        if (!TextUtils.isEmpty(fcmToken)) {
            args.put("notificationToken", fcmToken);
        }
        FansApiService.updateProfile(args, new ApiService.ApiCallback() {
            @Override
            public void onFailure(Exception e) {
                // A null callback is allowed, in which case the failure is dropped.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                // The cast throws ClassCastException if the service delivers anything other than a
                // Result.
                Result result = (Result) obj;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public Class getResponseClass() {
                return GetUseResponse.class;
            }
        });

    }
}
