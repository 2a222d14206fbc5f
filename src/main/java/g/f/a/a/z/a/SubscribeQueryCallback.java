/*
 * Stores the user's current subscription on the pay screen when the query answers OK, so later
 * purchase code can read subscribeResponse. Failed and non-OK answers leave the earlier value in
 * place, with no toast and no change to loading.
 */
package g.f.a.a.z.a;

import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.utils.GetSubscribeResponse;

/**
 * Keeps the user's current subscription so a new one is bought as its replacement.
 */
public class SubscribeQueryCallback implements ApiService.ApiCallback {
    public final PayActivity activity;

    public SubscribeQueryCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        if (result.isOK()) {
            // Both fields may be null here when the user has no subscription.
            activity.subscribeResponse = (GetSubscribeResponse) result.getData();
        }
    }

    @Override
    public Class getResponseClass() {
        return GetSubscribeResponse.class;
    }
}
