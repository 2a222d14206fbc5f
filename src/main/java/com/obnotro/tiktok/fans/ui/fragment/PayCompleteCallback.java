package com.obnotro.tiktok.fans.ui.fragment;

/**
 * Private-account branch of a follow publish (UI thread): the dialog, whose first button offers
 * the no-coins reward ad as on the likes tab.
 */
public class PayCompleteCallback implements Runnable {
    public final GetFollowersFragment fragment;

    public PayCompleteCallback(GetFollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SecretProfileRunnable.showPrivateDialog(fragment,
                (dialog, which) -> GetFollowersFragment.handleRewardAd(fragment, 1, fragment.noCoinsAd),
                SecretProfileRunnable.openSettings(fragment));
    }
}
