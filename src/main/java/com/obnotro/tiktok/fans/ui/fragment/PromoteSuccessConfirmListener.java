package com.obnotro.tiktok.fans.ui.fragment;

import android.view.View;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.utils.AppPref;

/**
 * Button of the follow-success dialog: rebuilds the follower packs (the only-once rule may now
 * drop some), as FollowFragment.onResume does.
 */
public class PromoteSuccessConfirmListener implements View.OnClickListener {
    public final GetFollowersFragment fragment;

    public PromoteSuccessConfirmListener(GetFollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean only = FansApplication.instance.getBooleanPref(AppPref.FOLLOW_ONLY_ONCE, false);
        fragment.adapter.items = fragment.buildItems(only);
        fragment.adapter.notifyDataSetChanged();
    }
}
