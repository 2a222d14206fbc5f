/*
 * Handles the answer to a balance query made from the pay screen. Success or failure, it clears
 * the loading flag. On an OK answer it puts the balance into the application's coin store and the
 * screen's status data. When that balance is above the one captured before the query, it posts an
 * untitled success dialog to the UI thread.
 */
package g.f.a.a.z.a;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.tiktok.followers.likes.mania.R;

/**
 * Balance re-query: stores and shows the balance; a rise over the balance from before the query
 * means a purchase was credited, which is then confirmed.
 */
public class BalanceQueryCallback implements ApiService.ApiCallback {
    public final PayActivity activity;
    public final int oldCredits;

    public BalanceQueryCallback(PayActivity activity, int oldCredits) {
        this.activity = activity;
        this.oldCredits = oldCredits;
    }

    @Override
    public void onFailure(Exception e) {
        activity.viewModel.loading.postValue(false);
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        activity.viewModel.loading.postValue(false);
        if (result.isOK()) {
            int credits = ((GetUseResponse) result.getData()).getCredits();
            FansApplication.instance.setCoins(credits);
            activity.userLifecycle.statusLiveData.postValue(credits);
            // An equal or lower balance means nothing was credited, so no dialog appears; with 350
            // before and 450 after, the message is shown with 450.
            if (credits > oldCredits) {
                String msg = String.format(activity.getString(R.string.store_buy_success), String.valueOf(credits));
                activity.runOnUiThread(new PurchaseSuccessTask(activity, "", msg));
            }
        }
    }

    @Override
    public Class getResponseClass() {
        return GetUseResponse.class;
    }
}
