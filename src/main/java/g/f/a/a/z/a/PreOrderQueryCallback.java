/*
 * Handles the server's state for a pending pre-order. A failure clears loading and posts the
 * network-error toast. An OK answer with processed 1 drops the stored pre-order id and updates the
 * balance in the application and in the status data. It then lets PayActivity show the success
 * text for the selected product. Anything else shows the unpaid toast.
 */
package g.f.a.a.z.a;

import android.widget.Toast;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.utils.GetOrderResponse;
import com.tiktok.followers.likes.mania.R;

/**
 * PayPal pre-order state after the pay page: a paid order updates the balance and shows the
 * success text once; an unpaid or unknown one says so.
 */
public class PreOrderQueryCallback implements ApiService.ApiCallback {
    public final PayActivity activity;

    public PreOrderQueryCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        activity.viewModel.loading.postValue(false);
        activity.runOnUiThread(new PurchaseNetworkErrorTask(activity));
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        activity.viewModel.loading.postValue(false);
        // The cast comes before the OK check, but order is only dereferenced once isOK has passed.
        GetOrderResponse order = (GetOrderResponse) result.getData();
        if (result.isOK() && order.getProcessed() == 1) {
            activity.preOrderId = null;
            FansApplication.instance.setCoins(order.getCredits());
            activity.userLifecycle.statusLiveData.postValue(order.getCredits());
            PayActivity.showPurchaseSuccess(activity, order, order.getCredits(), activity.selectedProduct);
        } else {
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.pay_order_unpaid, Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public Class getResponseClass() {
        return GetOrderResponse.class;
    }
}
