/*
 * Shows the shared private-account dialog, with the settings shortcut as its positive action and
 * no negative listener, exactly as the weekly-plan tab does; it must be posted to the UI thread.
 */
package com.obnotro.tiktok.fans.ui.fragment;

/**
 * Private-account dialog of the like+follow tab (UI thread).
 */
public class ShareRewardListener implements Runnable {
    public final GetLikesAndFollowFragment fragment;

    public ShareRewardListener(GetLikesAndFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SecretProfileRunnable.showPrivateDialog(fragment, SecretProfileRunnable.openSettings(fragment), null);
    }
}
