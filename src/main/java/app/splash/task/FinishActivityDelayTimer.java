package app.splash.task;

import android.os.CountDownTimer;

/**
 * Same behaviour as FinishActivityTimer, started when showing fails so that path also closes it.
 */
public class FinishActivityDelayTimer extends CountDownTimer {
    public final SplashAdListener parent;

    public FinishActivityDelayTimer(SplashAdListener parent, long total, long interval) {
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
