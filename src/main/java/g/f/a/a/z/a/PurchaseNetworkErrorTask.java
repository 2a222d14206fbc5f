package g.f.a.a.z.a;

import android.widget.Toast;

import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.tiktok.followers.likes.mania.R;

/**
 * The purchase could not be reported to the server; the order stays saved under "orders".
 */
public class PurchaseNetworkErrorTask implements Runnable {
    public final PayActivity activity;

    public PurchaseNetworkErrorTask(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
    }
}
