package com.obnotro.tiktok.fans.ui.store;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.utils.SingleLiveEvent;

/**
 * Carries a coin product chosen for a Google Play purchase to MainActivity, once per choice.
 */
public class StoreViewModel extends ViewModel {
    public final MutableLiveData<ProductItem> productLiveData = new SingleLiveEvent<>();
}
