package com.obnotro.tiktok.fans.ui.fragment;

/**
 * Dismiss action of the likes-success dialog: the same refresh as its confirm button.
 */
public class LikesSuccessDismissListener extends LikesSuccessConfirmListener {

    public LikesSuccessDismissListener(GetLikesFragment fragment) {
        super(fragment);
    }
}
