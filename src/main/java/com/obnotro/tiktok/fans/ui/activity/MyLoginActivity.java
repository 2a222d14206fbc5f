/*
 * onClick shows the progress bar and hands the typed credentials to ApiService.webLogin. The
 * callback may arrive off the UI thread, so each UI change goes through runOnUiThread. A result
 * that is OK and carries data stores the login type and cookie, then closes the screen. An error
 * or a refusal hides the progress bar and shows a toast.
 */
package com.obnotro.tiktok.fans.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.AppPref;
import com.tiktok.followers.likes.mania.R;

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
        // Only the username is prefilled from the loaded user; the password field always starts
        // empty.
        if (FansApplication.currentUser != null) {
            etUsername.setText(FansApplication.currentUser.getUsername());
        }
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivSignin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than sign-in, that is the back arrow, just closes the screen.
        if (v.getId() != R.id.ivSignin) {
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The username is trimmed but the password is sent exactly as typed; empty fields are not
        // checked before sending.
        ApiService.webLogin(etUsername.getText().toString().trim(), etPassword.getText().toString(),
                new ApiService.RawCallback() {
                    @Override
                    public void onError(Exception e) {
                        showRefused(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(Object data) {
                        // Unchecked cast: this code assumes webLogin always delivers a Result
                        // whose data is the cookie string.
                        Result<String> result = (Result<String>) data;
                        // Both checks must pass, so an OK result without a cookie is treated as a
                        // refusal.
                        if (result.isOK() && result.getData() != null) {
                            FansApplication.instance.putPref(AppPref.LOGIN_TYPE, "web");
                            FansApplication.instance.putPref(AppPref.T_WEB_COOKIES, result.getData());
                            // The progress bar is left visible because the screen is closing; the
                            // caller finds both preferences already written.
                            runOnUiThread(MyLoginActivity.this::finish);
                        } else {
                            showRefused(getString(R.string.weblogin_refused));
                        }
                    }
                });
    }

    /**
     * Shared by the transport-error and refusal paths; it hides the progress bar and shows the
     * message on the UI thread.
     */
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
