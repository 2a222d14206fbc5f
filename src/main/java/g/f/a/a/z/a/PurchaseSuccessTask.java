/*
 * A Runnable meant for runOnUiThread. It builds an alert with the given message and an OK button
 * that only dismisses it.
 */
package g.f.a.a.z.a;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.obnotro.tiktok.fans.ui.activity.PayActivity;

/**
 * Shows the purchase-success message on the UI thread; an empty title shows none.
 */
public class PurchaseSuccessTask implements Runnable {
    public final PayActivity activity;
    public final String title;
    public final String msg;

    public PurchaseSuccessTask(PayActivity activity, String title, String msg) {
        this.activity = activity;
        this.title = title;
        this.msg = msg;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null);
        // TextUtils.isEmpty treats null and "" alike, so a caller passes "" for an untitled
        // dialog, as the balance callback does.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
