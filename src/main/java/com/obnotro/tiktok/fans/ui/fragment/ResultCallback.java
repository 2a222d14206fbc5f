package com.obnotro.tiktok.fans.ui.fragment;

import com.obnotro.tiktok.fans.network.response.Result;

/**
 * Shows a follow publish result on the UI thread, like GetLikesFragment.onPublishResult.
 */
public class ResultCallback implements Runnable {
    public final GetFollowersFragment fragment;
    public final Result result;

    public ResultCallback(GetFollowersFragment fragment, Result result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        fragment.hideProgressBar();
        fragment.showResult(result.getMessage());
    }
}
