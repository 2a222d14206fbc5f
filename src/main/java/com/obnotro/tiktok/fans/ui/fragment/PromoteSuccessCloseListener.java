package com.obnotro.tiktok.fans.ui.fragment;

/**
 * Close action of the follow-success dialog: the same refresh as its confirm button.
 */
public class PromoteSuccessCloseListener extends PromoteSuccessConfirmListener {

    public PromoteSuccessCloseListener(GetFollowersFragment fragment) {
        super(fragment);
    }
}
