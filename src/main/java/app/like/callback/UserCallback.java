/*
 * Posts the User carried by a raw API response into the shared view model's resultLiveData, and
 * posts null when the request errors.
 */
package app.like.callback;

import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.like.GetVideoViewModel;

public class UserCallback implements ApiService.RawCallback {
    public final GetVideoViewModel model;

    public UserCallback(GetVideoViewModel model){
        this.model = model;

    }
    @Override
    public void onError(Exception e) {
        model.resultLiveData.postValue(null);
    }

    @Override
    public void onResponse(Object data) {
        User user = (User) ((Result) data).getData();
        // A null user posts nothing, so observers keep the last value instead of receiving null as
        // they do on error.
        if(user != null) {
            model.resultLiveData.postValue(user);
        }
    }
}
