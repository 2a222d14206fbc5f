package com.obnotro.tiktok.fans.ui.activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Busy flag of the pay screen.
 */
public class PayViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
}
