package g.f.a.a.z.a;

import com.obnotro.tiktok.fans.ui.activity.PayActivity;

/**
 * Shows the new coin balance in the pay screen's coin text.
 */
public class ShowCoinsTask implements Runnable {
    public final PayActivity activity;
    public final Integer coins;

    public ShowCoinsTask(PayActivity activity, Integer coins) {
        this.activity = activity;
        this.coins = coins;
    }

    @Override
    public void run() {
        activity.coinsText.setText(String.valueOf(coins));
    }
}
