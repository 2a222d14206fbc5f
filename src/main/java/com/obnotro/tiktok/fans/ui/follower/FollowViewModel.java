/*
 * Holds the LiveData behind the follower screen: the credits text, the selected item and purchase
 * events. FollowFragment fetches it from the activity's scope, so its fragments share one
 * instance.
 */
package com.obnotro.tiktok.fans.ui.follower;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.ProductItem;

public class FollowViewModel extends ViewModel {

    public MutableLiveData<String> creditsLiveData = new MutableLiveData<>();
    public MutableLiveData<GetLikesItem> selectedItemLiveData = new MutableLiveData<>();
    public MutableLiveData<ProductItem> purchaseLiveData = new MutableLiveData<>();

    public FollowViewModel(){

        if (creditsLiveData == null) {
            creditsLiveData = new MutableLiveData<>();
        }

    }

}
