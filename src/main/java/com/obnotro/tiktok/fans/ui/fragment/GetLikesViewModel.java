package com.obnotro.tiktok.fans.ui.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.SingleLiveEvent;

/**
 * User look-up chain run before a promotion is published. The fragment posts a step to loadStep
 * and runs it: 1 the site's web look-up, 2 the backend's copy of the signed-in user, 3 the site's
 * private look-up. Each posts its Result<User> (null on a transport error) to userResult; no data
 * sends the fragment on to the next step. itemLiveData carries a purchased likes product. All three
 * are events, so a recreated fragment or activity is not sent them again.
 */
public class GetLikesViewModel extends ViewModel {

    public MutableLiveData<Integer> loadStep = new SingleLiveEvent<>();
    public MutableLiveData<Result<User>> userResult = new SingleLiveEvent<>();
    public MutableLiveData<ProductItem> itemLiveData = new SingleLiveEvent<>();

    private final ApiService.RawCallback siteCallback = new ApiService.RawCallback() {
        @Override
        public void onError(Exception e) {
            userResult.postValue(null);
        }

        @Override
        public void onResponse(Object data) {
            userResult.postValue((Result<User>) data);
        }
    };

    public void loadUser(String username) {
        ApiService.getUserByWebApi(username, siteCallback);
    }

    public void loadUserAlternative() {
        FansApiService.getTikUser(FansApplication.currentUser.getUsername(), new ApiService.ApiCallback() {
            @Override
            public void onFailure(Exception e) {
                userResult.postValue(null);
            }

            @Override
            public void onSuccess(Object result) {
                userResult.postValue((Result<User>) result);
            }

            @Override
            public Class getResponseClass() {
                return User.class;
            }
        });
    }

    public void loadUserFallback(String username) {
        ApiService.getUserByPrivateApi(username, siteCallback);
    }
}
