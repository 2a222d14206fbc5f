package com.obnotro.tiktok.fans.ui.fragment;

import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.ResultCode;

/**
 * Result of a follow publish (background thread): a lack of credits leads to the reward ad offer,
 * anything else to the server's message, as in GetLikesFragment.publishPromote.
 */
public class PublishCallback implements FansApiService.PublishCallback {
    public final GetFollowersFragment fragment;

    public PublishCallback(GetFollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == ResultCode.CreditsNotEnough) {
            fragment.getActivity().runOnUiThread(() -> GetFollowersFragment.startCommentTimer(fragment));
        } else {
            GetFollowersFragment.showPublishResult(fragment, result);
        }
    }
}
