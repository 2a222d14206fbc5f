package com.obnotro.tiktok.fans.ui.like;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obnotro.tiktok.fans.api.ApiService;

import app.like.callback.ResultCallback;

/**
 * Step chain that re-reads a video's like count on the video site. HomeFragment posts a step,
 * runs its source, and each source posts a Media, a User or null (next step) into resultLiveData.
 */
public class GetVideoViewModel extends ViewModel {

    public MutableLiveData<Integer> stepLiveData = new MutableLiveData<>();
    public MutableLiveData<Object> resultLiveData = new MutableLiveData<>();
    public int currentStep = 1;

    /**
     * Reads the video page of tid (a video link) and posts its Media, or null when it fails.
     */
    public void loadVideo(String tid) {
        ApiService.getVideo(tid, new ResultCallback(this));
    }
}
