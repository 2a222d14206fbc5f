package com.obnotro.tiktok.fans.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.config.FansConfig;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.AppPref;
import com.obnotro.tiktok.fans.utils.ResultCode;
import com.tiktok.followers.likes.mania.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sign-in on the video site itself (Home asks for it when the config enables web login). The
 * site answers a good sign-in with its session cookie, kept with login_type "web".
 */
public class MyLoginActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText etUsername;
    public EditText etPassword;
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylogin);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        progressBar = findViewById(R.id.progressBar);
        if (FansApplication.currentUser != null) {
            etUsername.setText(FansApplication.currentUser.getUsername());
        }
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivSignin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.ivSignin) {
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        webLogin(etUsername.getText().toString().trim(), etPassword.getText().toString(),
                new ApiService.RawCallback() {
                    @Override
                    public void onError(Exception e) {
                        showRefused(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(Object data) {
                        Result<String> result = (Result<String>) data;
                        if (result.isOK() && result.getData() != null) {
                            FansApplication.instance.putPref(AppPref.LOGIN_TYPE, "web");
                            FansApplication.instance.putPref(AppPref.T_WEB_COOKIES, result.getData());
                            runOnUiThread(MyLoginActivity.this::finish);
                        } else {
                            showRefused(getString(R.string.weblogin_refused));
                        }
                    }
                });
    }

    /**
     * POSTs the sign-in form to the site's /login on a background thread; onResponse gets a Result
     * whose data is the session cookie (null when the site refuses, code = its HTTP status).
     */
    static void webLogin(final String username, final String password,
            final ApiService.RawCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection)
                            new URL(FansConfig.SITE_SERVICE + "/login").openConnection();
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password="
                                + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
                    }
                    int status = connection.getResponseCode();
                    String cookie = connection.getHeaderField("Set-Cookie");
                    connection.disconnect();
                    callback.onResponse(status == 200 && cookie != null
                            ? new Result<>(ResultCode.SUCCESS, "ok", cookie.split(";")[0])
                            : new Result<String>(status, "refused", null));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }).start();
    }

    private void showRefused(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MyLoginActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
