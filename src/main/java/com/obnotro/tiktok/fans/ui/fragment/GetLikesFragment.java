/*
 * Shows the like packages for the chosen video, mixing credit items with in-app products, and
 * carries out the chosen order. A tap on an in-app product saves the order as JSON and opens
 * PayActivity. A credit item the user cannot afford offers a rewarded ad. Otherwise a progress
 * dialog opens and the view model walks up to three user lookups through loadStep and userResult.
 * The first user found, or the end of the chain, goes to publishPromote, which sends the order.
 * selectedMedia must be set before any tap; selectedItem, pendingUsername and loadState carry the
 * order from the tap to the observers.
 */
package com.obnotro.tiktok.fans.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.BaseFragment;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.adapter.ItemAdapter;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.utils.AdsHelper;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.obnotro.tiktok.fans.utils.ResultCode;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tiktok.followers.likes.mania.R;

import g.a.a.a.m_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLikesFragment extends BaseFragment {
    /**
     * Replaced by the "column-count" argument whenever arguments exist. A missing key reads as 0,
     * which onCreateView treats like 1 and lays out as a single vertical list.
     */
    public int columnCount = 1;
    public ItemAdapter adapter;
    public OnSelectedListener selectListener;
    public FirebaseAnalytics analytics;
    public GetLikesViewModel viewModel;
    public GetLikesItem selectedItem;
    public Media selectedMedia;
    /**
     * Next loadStep value to post when a user lookup fails. It is reset to 1 for each new order
     * and advanced by the loadStep observer.
     */
    public int loadState = 1;
    /**
     * Owner of the selected video, captured at the tap so that every lookup step looks up the same
     * account.
     */
    public String pendingUsername;
    /**
     * This field and rewardAd are replaced each time loadNoCoinsAd or loadRewardAd runs, so
     * callers pass the current field value to handleRewardAd.
     */
    public RewardedAd noCoinsAd;
    public RewardedAd rewardAd;

    @Override
    @Keep
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(GetLikesViewModel.class);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
        // each failed user lookup moves on to the next way of loading the user
        viewModel.loadStep.observe(this, state -> {
            // Trace: a tap posts 1, so loadUser runs and loadState becomes 2. Failed results then
            // post 2 and 3. Step 4 falls to the else branch, which publishes with no user and sets
            // loadState back to 1.
            if (state == 1) {
                viewModel.loadUser(pendingUsername);
            } else if (state == 2) {
                viewModel.loadUserAlternative();
            } else if (state == 3) {
                viewModel.loadUserFallback(pendingUsername);
            } else {
                state = 0;
                publishPromote(null);
            }
            loadState = state + 1;
        });
        viewModel.userResult.observe(this, result -> {
            // NO_DATA stops the chain: the dialog closes and nothing is published.
            if (result != null && result.getCode() == ResultCode.NO_DATA) {
                // username change
                hideProgressBar();
                Toast.makeText(getActivity(), getResources().getText(R.string.rename_username_notice), Toast.LENGTH_SHORT).show();
            } else if (result != null && result.getData() != null) {
                User user = result.getData();
                // The first lookup that yields a user ends the chain here. Later steps are not
                // posted.
                publishPromote(user);
            } else {
                // Any other outcome, a null result included, retries with the step saved in
                // loadState.
                viewModel.loadStep.postValue(loadState);
            }
        });

        noCoinsAd = AdsHelper.loadAds(getContext(), RemoteConfig.ads.get("gl_rewards_no_coins"));
        rewardAd = AdsHelper.loadAds(getContext(), RemoteConfig.ads.get("gl_rewards"));
        loadNoCoinsAd();
        loadRewardAd();
        // Must be set before handleRewardAd or onCommentClicked runs, since both log events
        // through it.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_getlikes_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A count of 0 or 1 gives a vertical list; larger counts give a grid with that many
            // columns.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // When the pref is true, items marked only-once are left out of the list.
            boolean onlyOnce = FansApplication.instance.getBooleanPref("like_only_once", false);
            adapter = new ItemAdapter(getContext(), 1, buildItems(onlyOnce), new OnSelectedListener<GetLikesItem>() {
                @Override
                public void selectItem(GetLikesItem item) {
                    // Money purchases bypass credits. The order is stored as JSON under
                    // "buy_promote", and PayActivity receives the product id and the video.
                    if (item.isIap()) {
                        Map<String, String> map = new HashMap<>();

                        User currentUser = FansApplication.currentUser;
                        map.put("username", selectedMedia.getUsername());
                        map.put("uid", currentUser.getUid());

                        map.put("fansCount", "" + currentUser.getFans());
                        map.put("followingCount", "" + currentUser.getFollowing());
                        map.put("likesCount", "" + selectedMedia.getLikesCount());
                        map.put("itemId", "" + selectedMedia.getItemId());
                        // build tid
                        map.put("tid", "https://www.tiktok.com/@" + selectedMedia.getUsername() + "/video/" + selectedMedia.getItemId());

                        map.put("action", "1");
                        map.put("count", "" + item.getProductItem().count);
                        map.put("productId", "" + item.getProductItem().productId);

                        Gson gson = new Gson();
                        String str = gson.toJson(map);

                        // Marks the video with action 1 and attaches it to the item before the pay
                        // page gets it.
                        selectedMedia.setAction(1);
                        item.media = selectedMedia;
                        FansApplication.instance.putPref("buy_promote", str);

                        // open the pay page
                        String productId = item.getProductItem().productId;
                        Map<String, m_2> cached = FansApplication.instance.pendingRequests;
                        List<String> ids = RemoteConfig.pay;
                        boolean payPal = ids != null && ids.contains("PayPal");
                        // The pay page opens only when remote config lists PayPal or
                        // pendingRequests holds the product id. Otherwise the user sees a network
                        // error toast and no order is started.
                        if (payPal || (cached != null && cached.containsKey(productId))) {
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            intent.putExtra("productId", productId);
                            intent.putExtra("iapBuy", "like");
                            intent.putExtra("media", selectedMedia);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    } else if (item.getCredits() > FansApplication.coins) {
                        String button1 = getString(R.string.promote_credits_unenough);
                        String text = getString(R.string.promote_credits_unenough_likes_content);
                        String button2 = getString(R.string.promote_credits_unenough_button);
                        DialogInterface.OnClickListener listener1 = (dialog, which) -> {
                            handleRewardAd(2, rewardAd);
                        };
                        DialogInterface.OnClickListener listener2 = (dialog, which) -> {
                            handleRewardAd(1, noCoinsAd);
                        };
                        BaseFragment.showDialogWithNegativeButton(getContext(), button1, text, button2, listener1, null, listener2);
                    } else {
                        // hideProgressBar ends this dialog wherever the chain ends.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.show();
                        pendingUsername = selectedMedia.getUsername();
                        selectedItem = item;
                        // Starting again at 1 drops any step left over from an earlier order, so
                        // every chain begins with loadUser.
                        loadState = 1;
                        viewModel.loadStep.postValue(loadState);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * did only chooses which ad to reload when ad is null or ad.isLoaded() is false. Any value other
     * than 1 or 2 reloads nothing but still shows the toast.
     */
    public void handleRewardAd(int did, RewardedAd ad) {
        // A missing or not yet loaded ad is never shown. The user gets a toast, and a fresh ad is
        // requested for the next attempt.
        if (ad != null && ad.isLoaded()) {
            // Compared by identity with the rewardAd field, so any other ad, noCoinsAd included,
            // is logged as the insufficient-coins impression.
            String eventname = ad == rewardAd ? "ad_rewards_Getlikes_success_imp" : "ad_rewards_Getlikes_insufficientcoins_imp";
            Bundle args = new Bundle();
            analytics.logEvent(eventname, args);
            ad.show(getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("GetLikesFragment", "onUserEarnedReward: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount());
                }
            });
        } else {
            // get new ads
            if (did == 1) {
                loadNoCoinsAd();
            } else if (did == 2) {
                loadRewardAd();
            }
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadRewardAd() {
        String key = RemoteConfig.ads.get("gl_rewards");
        rewardAd = AdsHelper.loadAds(getActivity(), key);
    }

    public final void loadNoCoinsAd() {
        String key = RemoteConfig.ads.get("gl_rewards_no_coins");
        noCoinsAd = AdsHelper.loadAds(getActivity(), key);
    }

    public void onPublishResult(Result result) {
        // Switches to the main thread before it closes the dialog and shows the message, because
        // the publish callback calls it.
        getActivity().runOnUiThread(() -> {
            hideProgressBar();
            showResult(result.getMessage());
        });
    }

    public void publishPromote(User user) {
        // The stored current user is replaced only when the looked-up account has the same
        // username.
        if (FansApplication.currentUser != null && user != null && user.getUsername().equals(FansApplication.currentUser.getUsername())) {
            FansApplication.currentUser = user;
        }
        // A null user means every lookup failed, and the order is still published. Only a user
        // marked secret stops it.
        if (user == null || !user.isSecret()) {
            Map<String, String> map = new HashMap<>();
            map.put("promoteItem", selectedItem.getId());
            map.put("type", "" + selectedItem.getType());
            map.put("action", String.valueOf(1));
            map.put("count", String.valueOf(selectedItem.getCount()));
            map.put("credits", String.valueOf(selectedItem.getCredits()));

            map.put("uid", selectedMedia.getUid());
            map.put("username", selectedMedia.getUsername());
            map.put("avatar", selectedMedia.getAvatar());
            // Follower and following counts are sent only when a lookup succeeded. The video
            // fields come from selectedMedia either way.
            if (user != null) {
                map.put("followerCount", String.valueOf(user.getFans()));
                map.put("fansCount", String.valueOf(user.getFans()));
                map.put("followingCount", String.valueOf(user.getFollowing()));
            }

            map.put("itemId", selectedMedia.getItemId());
            map.put("likesCount", String.valueOf(selectedMedia.getLikesCount()));
            // build tid
            map.put("tid", "https://www.tiktok.com/@" + selectedMedia.getUsername() + "/video/" + selectedMedia.getItemId());
            map.put("cover", selectedMedia.getCover());

            FansApiService.publish(map, result -> {
                // When the server reports too few credits, the flow ends in the reward-ad offer
                // instead of a result message.
                if (result.getCode() == ResultCode.CreditsNotEnough) {
                    onCommentClicked();
                } else {
                    onPublishResult(result);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();
                    // In this dialog, the first button offers the no-coins ad and the second opens
                    // the device privacy settings.
                    String button1 = getString(R.string.profile_getlikes_private);
                    String text = getString(R.string.profile_getlikes_private_text);
                    String button2 = getString(R.string.profile_getlikes_private_button);
                    DialogInterface.OnClickListener listener1 = (dialog, which) -> {
                        handleRewardAd(1, noCoinsAd);
                    };
                    DialogInterface.OnClickListener listener2 = (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
                        startActivity(intent);
                    };
                    BaseFragment.showDialogWithNegativeButton(getContext(), button1, text, button2, listener1, null, listener2);
                }
            });
        }
    }

    public void onCommentClicked() {
        // Logs a "comment" event, then closes the progress dialog on the main thread and offers
        // the reward ad.
        Bundle args = new Bundle();
        analytics.logEvent("comment", args);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                handleRewardAd(2, rewardAd);
            }
        });
    }

    public final List<GetLikesItem> buildItems(boolean onlyOnce) {
        // Both lists belong to RemoteConfig. The onlyOnce removal acts on getlikesConfig itself,
        // so later builds find those items already gone.
        List<GetLikesItem> items = RemoteConfig.getlikesConfig;
        List<ProductItem> iapItems = RemoteConfig.getIapLikesConfig;
        if (onlyOnce) {
            // The loop walks backwards, so removing index i does not shift the items it has yet to
            // check.
            for (int i = items.size() - 1; i >= 0; i--) {
                GetLikesItem item = items.get(i);
                if (item.isOnlyOnce()) {
                    items.remove(i);
                }
            }
        }
        int size = items.size() + iapItems.size();
        List<GetLikesItem> netItems = new ArrayList<>(size);
        netItems.addAll(items);
        // in-app products go between the credit items
        for (int i = 0; i < iapItems.size(); i++) {
            ProductItem pro = iapItems.get(i);
            // Id is the fixed prefix plus the product's 1-based position; for example, the second
            // product ends in 2.
            String id = "g10110" + (i + 1);
            GetLikesItem item = new GetLikesItem(id, pro.count, 0, true);
            item.setProductItem(pro);
            // Example: credit items [A,B,C] and products [P,Q] give [A,P,B,C] and then
            // [A,P,B,Q,C]. Once the index 1+2i is past the end, the product is appended.
            netItems.add(Math.min(1 + i * 2, netItems.size()), item);
        }
        return netItems;
    }

    public void refreshItems() {
        boolean onlyOnce = FansApplication.instance.getBooleanPref("like_only_once", false);
        List<GetLikesItem> netItems = buildItems(onlyOnce);
        // notifyDataSetChanged redraws every row from the new list.
        adapter.items = netItems;
        adapter.notifyDataSetChanged();
    }
}
