package com.obnotro.tiktok.fans.ui.fragment;

import android.os.CountDownTimer;

/**
 * Started (on the UI thread) when a follow publish lacks credits: at the end it closes the
 * progress dialog and offers the reward ad, like GetLikesFragment.onCommentClicked.
 */
public class CommentTimer extends CountDownTimer {
    public final GetFollowersFragment fragment;

    public CommentTimer(GetFollowersFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        fragment.hideProgressBar();
        GetFollowersFragment.handleRewardAd(fragment, 2, fragment.rewardAd);
    }
}
