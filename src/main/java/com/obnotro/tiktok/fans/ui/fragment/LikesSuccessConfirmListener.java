package com.obnotro.tiktok.fans.ui.fragment;

import android.view.View;

/**
 * Button of the likes-success dialog: rebuilds the like packs (the only-once rule may now drop
 * some).
 */
public class LikesSuccessConfirmListener implements View.OnClickListener {
    public final GetLikesFragment fragment;

    public LikesSuccessConfirmListener(GetLikesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.refreshItems();
    }
}
