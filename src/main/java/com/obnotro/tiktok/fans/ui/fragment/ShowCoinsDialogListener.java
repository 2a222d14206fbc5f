package com.obnotro.tiktok.fans.ui.fragment;

import android.content.DialogInterface;

/**
 * Positive button of the not-enough-coins dialog on the follower tab: the reward ad.
 */
public class ShowCoinsDialogListener implements DialogInterface.OnClickListener {
    public final GetFollowersFragment fragment;

    public ShowCoinsDialogListener(GetFollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GetFollowersFragment.handleRewardAd(fragment, 2, fragment.rewardAd);
    }
}
