/*
 * A countdown owned by SplashActivity's JumpTask. It ignores ticks and, when the time the caller
 * set runs out, calls the splash activity's jumpActivity.
 */
package app.splash.task;

import android.os.CountDownTimer;

import com.obnotro.tiktok.fans.ui.splash.SplashActivity.JumpTask;

public class SplashJumpTimer extends CountDownTimer {
    public final JumpTask owner;
    public SplashJumpTimer(JumpTask owner,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        owner.splashActivity.jumpActivity();

    }
}
