/*
 * The static helpers let the follower, weekly-plan and like+follow tabs show the same
 * private-account dialog and differ only in their button listeners. run passes the settings
 * shortcut as the positive action and no negative listener. All of this touches views and dialogs,
 * so it must run on the UI thread.
 */
package com.obnotro.tiktok.fans.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.obnotro.tiktok.fans.BaseFragment;
import com.tiktok.followers.likes.mania.R;

/**
 * Private-account dialog of the weekly-plan tab (UI thread).
 */
public class SecretProfileRunnable implements Runnable {
    public final GetFollowersAndCreditsFragment fragment;

    public SecretProfileRunnable(GetFollowersAndCreditsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        showPrivateDialog(fragment, openSettings(fragment), null);
    }

    /**
     * The dialog GetLikesFragment shows for a private account (after closing the busy dialog).
     */
    static void showPrivateDialog(BaseFragment fragment, DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative) {
        // The busy indicator is closed first so it is not left behind the private-account dialog.
        fragment.hideProgressBar();
        // The title, text and button label come from the same three string resources for every
        // caller.
        BaseFragment.showDialogWithNegativeButton(fragment.getContext(),
                fragment.getString(R.string.profile_getlikes_private),
                fragment.getString(R.string.profile_getlikes_private_text),
                fragment.getString(R.string.profile_getlikes_private_button), positive, null, negative);
    }

    static DialogInterface.OnClickListener openSettings(BaseFragment fragment) {
        // The intent opens the system's privacy settings screen, not an account screen inside the
        // video app.
        return (dialog, which) -> fragment.startActivity(new Intent(Settings.ACTION_PRIVACY_SETTINGS));
    }
}
