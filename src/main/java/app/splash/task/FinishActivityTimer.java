/*
 * Finishes the splash activity held by the SplashAdListener once the countdown ends. Ticks are
 * ignored, so with total and interval both 3000 ms it acts as a single delayed finish.
 */
package app.splash.task;

import android.os.CountDownTimer;

public class FinishActivityTimer extends CountDownTimer {
    public final SplashAdListener parent;

    public FinishActivityTimer(SplashAdListener parent, long total, long interval) {
        super(total, interval);
        this.parent = parent;
    }

    @Override
    public void onFinish() {
        this.parent.activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
