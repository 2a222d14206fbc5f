/*
 * Reads FansApplication.currentUser once in onCreate to fill the profile card, and sends both
 * buttons through one onClick. Back only closes the screen. Logout first asks the application
 * object to clear the user data, then starts LoginActivity in a new, cleared task.
 */
package com.obnotro.tiktok.fans.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.utils.Utils;
import com.tiktok.followers.likes.mania.R;

/**
 * Profile screen opened from Home's avatar: shows the signed-in user; logout clears the stored
 * user and the login flag and goes back to LoginActivity.
 */
public class LogoutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        // With no current user the views keep their layout defaults, but both buttons are still
        // wired.
        User user = FansApplication.currentUser;
        if (user != null) {
            ((TextView) findViewById(R.id.tvUserName)).setText(user.getUsername());
            ((TextView) findViewById(R.id.tvFollowers)).setText(Utils.convert(user.getFans()));
            ((TextView) findViewById(R.id.tvUserLikes)).setText(Utils.convert(user.getHeart()));
            // Glide ties the load to this activity's lifecycle, shows default_profile if the
            // avatar URL fails, and CircleCrop makes the image round.
            Glide.with(this).load(user.getAvatar())
                    .apply(new RequestOptions().error(R.drawable.default_profile))
                    .transform(new CircleCrop())
                    .into((ImageView) findViewById(R.id.ivUserImage));
        }
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvLogout) {
            FansApplication.instance.clearUserData();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, Home included, so back
            // from the login screen cannot return to signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Runs for both buttons, so back simply closes the screen.
        finish();
    }
}
