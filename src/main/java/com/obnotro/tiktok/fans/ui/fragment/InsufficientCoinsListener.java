package com.obnotro.tiktok.fans.ui.fragment;

import android.content.DialogInterface;

/**
 * Negative button of the not-enough-coins dialog on the follower tab: the no-coins reward ad.
 */
public class InsufficientCoinsListener implements DialogInterface.OnClickListener {
    public final GetFollowersFragment fragment;

    public InsufficientCoinsListener(GetFollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GetFollowersFragment.handleRewardAd(fragment, 1, fragment.noCoinsAd);
    }
}
