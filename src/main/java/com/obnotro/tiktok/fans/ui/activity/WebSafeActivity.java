package com.obnotro.tiktok.fans.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.safebrowsing.detector.data.SafeBrowseResponse;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.utils.AppPref;
import com.obnotro.tiktok.fans.utils.SafeNotifier;
import com.tiktok.followers.likes.mania.R;

/**
 * Safe-browsing screen shown at launch to non-VIP users: a link checked here and found unsafe
 * comes back as a SafeNotifier notification, and each check counts in safe_click_count. Check
 * and skip both go on to LoginActivity or MainActivity as the splash would.
 */
public class WebSafeActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText etUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websafe);
        etUrl = findViewById(R.id.etUrl);
        findViewById(R.id.btnCheck).setOnClickListener(this);
        findViewById(R.id.tvSkip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String link = etUrl.getText().toString().trim();
        if (v.getId() == R.id.btnCheck && !TextUtils.isEmpty(link)) {
            int count = FansApplication.instance.prefs.getInt(AppPref.SAFT_CLICK_COUNT, 0);
            FansApplication.instance.putPref(AppPref.SAFT_CLICK_COUNT, count + 1);
            SafeBrowseResponse unsafe = SafeBrowseResponse.check(link);
            if (unsafe != null) {
                new SafeNotifier(this).notify(unsafe);
            }
        }
        goOn();
    }

    @Override
    public void onBackPressed() {
        goOn();
    }

    // the splash stays under this screen, so the next one starts a fresh task
    private void goOn() {
        User user = FansApplication.instance.loadUser();
        Class target = (user == null || user.getUsername() == null) ?
                LoginActivity.class : MainActivity.class;
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
