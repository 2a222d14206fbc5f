/*
 * Sends each backend request as a form POST on ApiService's shared executor and turns the JSON
 * answer into a Result with Gson. Most public methods go through call, which hands exceptions to
 * onFailure and any parsed Result to onSuccess. publish instead turns a failure into an error
 * Result, and on success it updates the stored coin balance before calling back. post merges the
 * caller's params with a userid, added only when the caller gave none, and the app id. Every
 * callback runs on an executor thread, not the main thread.
 */
package com.obnotro.tiktok.fans.api;

import com.google.gson.reflect.TypeToken;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.config.FansConfig;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.obnotro.tiktok.fans.utils.ResultCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's backend (base FansConfig.API_SERVICE): each call posts its parameters,
 * plus the caller's userid and the app id, to /api/NAME and hands the Result to the callback on
 * a background thread.
 */
public class FansApiService {

    /**
     * Gets a Result in every case, never an exception, because publish wraps transport and parse
     * errors in a Result.
     */
    public interface PublishCallback {
        void onResult(Result result);
    }

    public static void registerUser(Map<String, String> params, ApiService.ApiCallback callback) {
        call("registerUser", params, callback);
    }

    public static void updateProfile(Map<String, String> params, ApiService.ApiCallback callback) {
        call("updateProfile", params, callback);
    }

    public static void getConfig(ApiService.ApiCallback callback) {
        call("getConfig", null, callback);
    }

    public static void getMedia(Map<String, String> params, ApiService.ApiCallback callback) {
        call("getMedia", params, callback);
    }

    public static void feedback(Map<String, String> params, ApiService.ApiCallback callback) {
        call("feedback", params, callback);
    }

    public static void getTikUser(String username, ApiService.ApiCallback callback) {
        // one wraps the single parameter in a fresh mutable map, so post can add userid and appId
        // to it.
        call("getTikUser", one("username", username), callback);
    }

    public static void getTikVideo(String tid, ApiService.ApiCallback callback) {
        call("getTikVideo", one("tid", tid), callback);
    }

    public static void checkin(ApiService.ApiCallback callback) {
        call("checkin", null, callback);
    }

    public static void queryCheckin(ApiService.ApiCallback callback) {
        call("queryCheckin", null, callback);
    }

    /**
     * isOld: a restored purchase rather than a new one.
     */
    public static void buy(boolean isOld, Map<String, String> params, ApiService.ApiCallback callback) {
        // Copies params so the caller's map is left as it is; params must not be null here, or the
        // HashMap constructor throws on the caller's thread before any callback runs.
        Map<String, String> form = new HashMap<>(params);
        form.put("isOld", String.valueOf(isOld));
        call("buy", form, callback);
    }

    public static void uploadReceipt(Map<String, String> params, ApiService.ApiCallback callback) {
        call("uploadReceipt", params, callback);
    }

    public static void query(ApiService.ApiCallback callback) {
        call("query", null, callback);
    }

    public static void queryPreOrder(Map<String, String> params, ApiService.ApiCallback callback) {
        call("queryPreOrder", params, callback);
    }

    public static void getSubscribe(Map<String, String> params, ApiService.ApiCallback callback) {
        call("getSubscribe", params, callback);
    }

    /**
     * The no-watermark copy of a video (params tid, itemId): charges credits, data is a
     * GetNwVideoResponse.
     */
    public static void getNwVideo(Map<String, String> params, ApiService.ApiCallback callback) {
        // The backend endpoint is named nwVideo, not getNwVideo.
        call("nwVideo", params, callback);
    }

    /**
     * Data of the result is a GetUseResponse (the credits left); a transport failure comes as code
     * INTERNAL_SERVER_ERROR with the error text as message.
     */
    public static void publish(Map<String, String> params, PublishCallback callback) {
        ApiService.EXECUTOR.execute(() -> {
            Result result;
            try {
                result = post("publish", params, GetUseResponse.class);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" instead of a
                // null message.
                result = new Result<>(ResultCode.INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()), null);
            }
            // the coins left after the promotion, for every screen that shows the balance
            if (result.isOK() && result.getData() != null) {
                int credits = ((GetUseResponse) result.getData()).credits;
                FansApplication.instance.setCoins(credits);
                // postValue is used because this runs off the main thread, where LiveData's
                // setValue would throw.
                UserLifecycle.instance.statusLiveData.postValue(credits);
            }
            callback.onResult(result);
        });
    }

    private static void call(String name, Map<String, String> params, ApiService.ApiCallback callback) {
        ApiService.EXECUTOR.execute(() -> {
            Result result;
            try {
                // The callback's response class decides the type of the data; null falls back to
                // Object, so Gson gives plain maps and lists.
                result = post(name, params, callback.getResponseClass());
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            // Any parsed Result lands here, including ones with error codes, so callers have to
            // check isOK themselves.
            callback.onSuccess(result);
        });
    }

    private static Result post(String name, Map<String, String> params, Class type) throws IOException {
        // Works on a copy, so a null params is allowed and the caller's map is never changed.
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            form.putAll(params);
        }
        // A userid the caller passes wins over the signed-in user's id, while appId is always
        // overwritten.
        if (!form.containsKey("userid")) {
            form.put("userid", String.valueOf(FansApplication.userId));
        }
        form.put("appId", FansConfig.APP_ID);
        // The HTTP status is thrown away, so an error body is parsed like a normal answer.
        String body = ApiService.request(FansConfig.API_SERVICE + "/api/" + name, form, new int[1]);
        Result result = ApiService.GSON.fromJson(body,
                TypeToken.getParameterized(Result.class, type == null ? Object.class : type).getType());
        // Gson returns null for an empty body, which is reported as an IOException.
        if (result == null) {
            throw new IOException("empty answer from " + name);
        }
        return result;
    }

    private static Map<String, String> one(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
