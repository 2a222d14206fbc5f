package com.obnotro.tiktok.fans.ui.activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;

/**
 * User look-ups of the login chain (LoginActivity) and of the follow check (HomeFragment). The
 * caller posts a step into stepLiveData and runs the look-up it picks; each look-up posts its
 * Result (data: User) into resultLiveData, or null on failure, and the caller goes on.
 */
public class GetUserViewModel extends ViewModel {
    public MutableLiveData<Integer> stepLiveData = new MutableLiveData<>();
    public MutableLiveData<Result> resultLiveData = new MutableLiveData<>();
    public int currentStep = 1;
    public int errorState = 0;

    // login way 1: the site's web profile
    public void loginByUsername(String username) {
        ApiService.getUserByWebApi(username, rawCallback());
    }

    // login way 2: the backend looks the user up on the site
    public void loginFallback(String username) {
        FansApiService.getTikUser(username, apiCallback());
    }

    // login way 3: the site's private (app) profile
    public void loginByProfile(String username) {
        ApiService.getUserByPrivateApi(username, rawCallback());
    }

    public void followWithPrivate(String username) {
        ApiService.getUserByPrivateApi(username, rawCallback());
    }

    public void followWithApi() {
        FansApiService.getTikUser(FansApplication.currentUser.getUsername(), apiCallback());
    }

    public void followWithWeb(String username) {
        ApiService.getUserByWebApi(username, rawCallback());
    }

    private ApiService.RawCallback rawCallback() {
        return new ApiService.RawCallback() {
            @Override
            public void onError(Exception e) {
                resultLiveData.postValue(null);
            }

            @Override
            public void onResponse(Object data) {
                resultLiveData.postValue((Result) data);
            }
        };
    }

    private ApiService.ApiCallback apiCallback() {
        return new ApiService.ApiCallback() {
            @Override
            public void onFailure(Exception e) {
                resultLiveData.postValue(null);
            }

            @Override
            public void onSuccess(Object result) {
                resultLiveData.postValue((Result) result);
            }

            @Override
            public Class getResponseClass() {
                return User.class;
            }
        };
    }
}
