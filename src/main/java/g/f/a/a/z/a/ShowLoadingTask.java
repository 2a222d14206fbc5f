/*
 * A Runnable that shows the pay screen's progress bar or sets it to gone from a loading flag. It
 * is meant for the UI thread.
 */
package g.f.a.a.z.a;

import android.view.View;

import com.obnotro.tiktok.fans.ui.activity.PayActivity;

/**
 * Shows the pay screen's loading bar while a request runs.
 */
public class ShowLoadingTask implements Runnable {
    public final PayActivity activity;
    public final Boolean isNetworking;

    public ShowLoadingTask(PayActivity activity, Boolean isNetworking) {
        this.activity = activity;
        this.isNetworking = isNetworking;
    }

    @Override
    public void run() {
        // Boolean.TRUE.equals makes a null flag hide the bar instead of failing on unboxing.
        activity.progressBar.setVisibility(Boolean.TRUE.equals(isNetworking) ? View.VISIBLE : View.GONE);
    }
}
