package com.obnotro.tiktok.fans.api;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.config.FansConfig;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the video site (base FansConfig.SITE_SERVICE) and the HTTP plumbing FansApiService
 * shares. Requests run on a background executor, and callbacks are called there too.
 */
public class ApiService {

    /**
     * Backend callback: onSuccess gets a Result whose data is of getResponseClass(); onFailure
     * gets transport and parse errors.
     */
    public interface ApiCallback {
        void onFailure(Exception e);

        void onSuccess(Object result);

        Class getResponseClass();
    }

    /**
     * Video-site callback: onResponse gets a Result, code 200 with the data or ResultCode.NO_DATA
     * (1101) with null data when the site has no such user or video.
     */
    public interface RawCallback {
        void onError(Exception e);

        void onResponse(Object data);
    }

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "api");
        thread.setDaemon(true);
        return thread;
    });
    static final Gson GSON = new Gson();

    public static void getUserByWebApi(String username, RawCallback callback) {
        site("/api/user/detail?uniqueId=", username, User.class, callback);
    }

    public static void getUserByPrivateApi(String username, RawCallback callback) {
        site("/app/user?username=", username, User.class, callback);
    }

    public static void getVideo(String tidOrLink, RawCallback callback) {
        site("/api/video?link=", tidOrLink, Media.class, callback);
    }

    /**
     * Sign-in on the site itself: onResponse gets a Result whose data is the session cookie, or
     * null data with the site's HTTP status as code when it refuses.
     */
    public static void webLogin(String username, String password, RawCallback callback) {
        EXECUTOR.execute(() -> {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("username", username);
            form.put("password", password);
            int[] status = new int[1];
            String[] cookie = new String[1];
            try {
                request(FansConfig.SITE_SERVICE + "/login", form, status, cookie);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onResponse(status[0] == 200 && cookie[0] != null
                    ? new Result<>(ResultCode.SUCCESS, "ok", cookie[0].split(";")[0])
                    : new Result<String>(status[0], "refused", null));
        });
    }

    private static void site(String path, String value, Class<?> type, RawCallback callback) {
        EXECUTOR.execute(() -> {
            Result<Object> result;
            try {
                int[] status = new int[1];
                String body = request(FansConfig.SITE_SERVICE + path + URLEncoder.encode(value, "UTF-8"), null, status);
                if (status[0] == 404) {
                    result = new Result<>(ResultCode.NO_DATA, body, null);
                } else if (status[0] != 200) {
                    throw new IOException("HTTP " + status[0]);
                } else {
                    result = new Result<>(ResultCode.SUCCESS, "ok", GSON.fromJson(body, type));
                }
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onResponse(result);
        });
    }

    /**
     * GET (form null) or form-encoded POST; returns the body and puts the HTTP status in status[0].
     */
    static String request(String url, Map<String, String> form, int[] status) throws IOException {
        return request(url, form, status, null);
    }

    /** As above, and puts the Set-Cookie header in cookie[0] when cookie is given. */
    static String request(String url, Map<String, String> form, int[] status, String[] cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            if (form != null) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(builder.toString().getBytes("UTF-8"));
                }
            }
            status[0] = connection.getResponseCode();
            if (cookie != null) {
                cookie[0] = connection.getHeaderField("Set-Cookie");
            }
            InputStream in = status[0] < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = input.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
