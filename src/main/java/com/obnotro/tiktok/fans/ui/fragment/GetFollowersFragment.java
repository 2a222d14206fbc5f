/*
 * Shows a list of follower packs that mixes packs paid with coins and in-app purchase packs, then
 * carries the chosen pack through to the end. A coin pack is published only after the current user
 * has been looked up. Selecting it posts step 1 to the view model's loadStep. Each empty
 * userResult posts the next step held in rewardState, and step 4 falls back to the cached user. A
 * purchase pack saves its request as JSON under the "buy_promote" preference and opens
 * PayActivity. Both rewarded ads are requested once the ads SDK reports that initialization is
 * complete.
 */
package com.obnotro.tiktok.fans.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinPrivacySettings;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.tiktok.followers.likes.mania.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetFollowersFragment extends BaseFragment {
    /**
     * Bundle key for the column count. A value of 1 or less gives a vertical list; anything larger
     * gives a grid with that many columns.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    public GetLikesViewModel viewModel;

    public int columnCount = 1;

    /**
     * The coin pack being paid for. publishPromotion reads its id, type, count and credits, so it
     * must be set before loadStep is first posted, as the coin branch of the item listener does.
     */
    public GetLikesItem selectedItem;

    public OnSelectedListener listener;
    public ItemAdapter adapter;

    /**
     * Each ad is reloaded separately: noCoinsAd from the "gf_rewards_no_coins" id and rewardAd
     * from "gf_rewards". handleRewardAd tells the two apart by reference.
     */
    public RewardedAd noCoinsAd;
    public RewardedAd rewardAd;

    /**
     * Hands the result to ResultCallback on the UI thread, so callers need not be on the main
     * thread.
     */
    public static void showPublishResult(GetFollowersFragment fragment, Result result) {
        fragment.getActivity().runOnUiThread(new ResultCallback(fragment, result));
    }

    public static void startCommentTimer(GetFollowersFragment fragment) {
        fragment.getMainActivity().logEvent("comment");
        // CommentTimer gets 1000 ms for both of its time arguments.
        new CommentTimer(fragment, 1000L, 1000L).start();
    }

    public static void requestNoCoinAd(GetFollowersFragment fragment) {
        fragment.loadNoCoinAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so the loadStep and userResult observers
        // below share one instance for its lifetime.
        viewModel = new ViewModelProvider(this).get(GetLikesViewModel.class);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // each step tries another user lookup; any other step publishes the promotion
        viewModel.loadStep.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                // Trace: step 1 runs loadUser and leaves rewardState at 2. An empty userResult
                // posts 2, which runs loadUserAlternative and leaves 3. Another failure runs
                // loadUserFallback and leaves 4. A final failure posts 4, which hits default,
                // publishes with the cached user and resets rewardState to 1.
                int eventType = (int)value;
                // Read before the switch, so currentUser must be non-null on every step, the
                // default one included.
                String username = FansApplication.currentUser.getUsername();
                switch (eventType) {
                    default:
                        eventType = 0;
                        publishPromotion(GetFollowersFragment.this, FansApplication.currentUser);
                        break;
                    case 1:
                        viewModel.loadUser(username);
                        break;
                    case 2:
                        viewModel.loadUserAlternative();
                        break;
                    case 3:
                        viewModel.loadUserFallback(username);
                        break;

                }
                // Holds the step to try next, so the failure branch of userResult can post it
                // without knowing which lookup failed.
                rewardState = eventType + 1;
            }
        });

        viewModel.userResult.observe(this, new Observer() {
            @Override
            public void onChanged(Object result) {
                Result value = (Result) result;
                // NO_DATA ends the chain: the progress bar is hidden, the notice is shown and no
                // further step is posted.
                if (value != null && value.getCode() == ResultCode.NO_DATA) {
                    hideProgressBar();
                    Toast.makeText(getMainActivity(), getResources().getText(R.string.rename_username_notice), Toast.LENGTH_LONG).show();
                } else if(value != null && value.getData() != null) {
                    User user = (User) value.getData();
                    publishPromotion(GetFollowersFragment.this, user);
                } else {
                    // Neither the no-data code nor a user came back, so the next lookup step is
                    // tried.
                    viewModel.loadStep.postValue(rewardState);
                }

            }
        });

        // Consent and test-device setup run before MobileAds.initialize. Both ads are requested
        // only in its completion callback.
        AppLovinPrivacySettings.setHasUserConsent(true, getActivity());
        AdsHelper.setTestDevice();
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initStatus) {
                initStatus.getAdapterStatusMap();
                loadNoCoinAd();
                loadRewardAd();
            }
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // When the "follow_only_once" preference is true (default false), buildItems leaves
            // out packs marked only-once.
            boolean followOnce = FansApplication.instance.getBooleanPref("follow_only_once", false);
            List<GetLikesItem> list = buildItems(followOnce);
            adapter = new ItemAdapter(
                    getContext(),
                    2,
                    list,
                    new OnSelectedListener() {
                        @Override
                        public void selectItem(Object value) {
                            GetLikesItem item = (GetLikesItem) value;
                            int credits = item.getCredits();
                            int coins = FansApplication.coins;
                            // Purchase packs skip the coin check entirely.
                            if(item.isIap()) {
                                // The same user and pack fields go into the JSON saved under
                                // "buy_promote" and into the Media attached to the item, both with
                                // action 2.
                                HashMap<String, String> params = new HashMap<>();
                                User currentUser = FansApplication.currentUser;
                                params.put("username", currentUser.getUsername());
                                params.put("uid", currentUser.getUid());
                                params.put("fansCount", currentUser.getFans() + "");
                                params.put("followingCount", currentUser.getFollowing() + "");
                                params.put("action", "2");
                                params.put("count", item.getProductItem().count + "");
                                params.put("productId", item.getProductItem().productId + "");

                                String json = new Gson().toJson(params);
                                Media media = new Media();
                                media.setUsername(currentUser.getUsername());
                                media.setUid(currentUser.getUid());
                                media.setAvatar(currentUser.getAvatar());
                                media.setFansCount(currentUser.getFans() + "");
                                media.setAction(2);
                                item.media = media;
                                FansApplication.instance.putPref("buy_promote", json);
                                // A pack with count 100, for example, logs
                                // "buy100followers_click".
                                String event = String.format("buy%sfollowers_click", item.getProductItem().count);
                                getMainActivity().logEvent(event);
                                startPayment(GetFollowersFragment.this, item);
                            } else {
                                // Example: a pack costing 500 credits with 300 coins on hand opens
                                // the not-enough-coins dialog, whose actions go to
                                // ShowCoinsDialogListener and InsufficientCoinsListener. Nothing
                                // is published on this path.
                                if (credits > coins) {
                                    String title = getString(R.string.promote_credits_unenough);
                                    String content = getString(R.string.promote_credits_unenough_follow_content);
                                    String positiveText = getString(R.string.promote_credits_unenough_button);
                                    showDialogWithNegativeButton(
                                            getContext(),
                                            title,
                                            content,
                                            positiveText,
                                            new ShowCoinsDialogListener(GetFollowersFragment.this),
                                            null,
                                            new InsufficientCoinsListener(GetFollowersFragment.this)
                                    );
                                } else {
                                    selectedItem = item;
                                    // The progress dialog opens before the lookup chain starts.
                                    progressDialog = new ProgressDialog(getContext());
                                    progressDialog.show();
                                    selectedItem = item;
                                    // Resetting to 1 makes the chain start at loadUser even if an
                                    // earlier run stopped partway. Posting it runs that first
                                    // step.
                                    rewardState = 1;
                                    viewModel.loadStep.postValue(rewardState);
                                }
                            }
                        }
                    }
            );

            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Next step of the loadStep chain: 1 to 3 are lookups, and any other value publishes with the
     * cached user.
     */
    public int rewardState = 1;

    public final List<GetLikesItem> buildItems(boolean buyOnce) {
        List<GetLikesItem> list;
        // These are the lists RemoteConfig holds, so the removals below change the config list
        // itself for later readers as well.
        List<GetLikesItem> creditItems = RemoteConfig.getFollowConfig;
        List<ProductItem> iaps = RemoteConfig.getIapFollowConfig;

        if(buyOnce) {
            // Walks backward so that removing index i does not shift entries not yet visited.
            for (int i = creditItems.size() - 1; i >= 0; i--) {
                GetLikesItem getLikesItem = creditItems.get(i);
                if (getLikesItem.isOnlyOnce()) {
                    creditItems.remove(i);
                }
            }
        }
        list = new ArrayList(creditItems.size() + iaps.size());
        list.addAll(creditItems);
        int k = 0;

        // interleave the purchasable packs between the credit packs
        for (ProductItem p: iaps) {
            k++;
            // Example: credit packs [A,B,C] and purchase packs [P,Q,R] put P at 1, Q at 3 and R at
            // 5, giving A,P,B,Q,C,R with ids f101101 to f101103. Index 5 on a list of size 5 is
            // accepted because add allows an index equal to the size.
            int index = 2 * k - 1;
            String id = "f10110" + k;
            GetLikesItem item = new GetLikesItem(id, p.count, 0, true);
            item.setProductItem(p);
            try {
                // Example: credit packs [A] and purchase packs [P,Q]. P fits at 1. Q's index 3 is
                // past size 2, so Q lands at 2. A third pack would then get id f101104 and aim at
                // index 7.
                list.add(index, item);
            } catch (Exception e) {
                // When 2k-1 is past the end, the pack goes to index k (or the end, if k is past it
                // too) and k advances one extra time, which also shifts the ids that follow.
                list.add(Math.min(k, list.size()), item);
                k++;
            }
        }
        return list;
    }

    public static void startPayment(GetFollowersFragment fragment, GetLikesItem item) {
        ProductItem productItem = item.getProductItem();
        String productId = productItem.productId;
        List<String> pay = RemoteConfig.pay;
        // With PayPal listed in RemoteConfig.pay, the store check below is skipped and PayActivity
        // opens even if no store product was found.
        boolean paypal= pay != null && pay.contains("PayPal");
        ProductItem p = fragment.getMainActivity().findProduct(productId);
        // Without PayPal, the main activity must know the product and it must carry a skuDetail.
        // Otherwise a network_error toast is shown and nothing opens.
        if(!paypal && (p == null|| p.skuDetail == null)) {
            Toast.makeText(fragment.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(fragment.getMainActivity(), PayActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("iapBuy", "follow");
        fragment.startActivity(intent);

    }

    public final void loadNoCoinAd() {
        String adId = RemoteConfig.ads.get("gf_rewards_no_coins");
        // Each call replaces the previous reference. handleRewardAd checks isLoaded before showing
        // either ad.
        noCoinsAd = AdsHelper.loadAds(getActivity(), adId);
    }

    public final void loadRewardAd() {
        String adId = RemoteConfig.ads.get("gf_rewards");
        rewardAd = AdsHelper.loadAds(getActivity(), adId);
    }

    /**
     * When no ad is ready, type chooses which ad to reload: 1 is noCoinsAd and 2 is rewardAd. Any
     * other value only shows the toast.
     */
    public static void handleRewardAd(GetFollowersFragment fragment, int type, RewardedAd rewardAd) {
        boolean show = rewardAd != null && rewardAd.isLoaded();
        if(show) {
            // The event name depends on which field the ad is: the rewardAd field logs success,
            // and any other ad logs insufficient coins.
            String k = rewardAd == fragment.rewardAd ?
                    "ad_rewards_Getfollowers_success_imp" : "ad_rewards_Getfollowers_insufficientcoins_imp";
            fragment.getMainActivity().logEvent(k);
            rewardAd.show(fragment.getActivity(), new RewardShownCallback(fragment, rewardAd));
        } else {
            if(type == 1) {
                fragment.loadNoCoinAd();
            }else if(type == 2) {
                fragment.loadRewardAd();
            }
            Toast.makeText(fragment.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void publishPromotion(GetFollowersFragment fragment, User user) {
        // The given user replaces the cached one first, so a later default step publishes with
        // this same user.
        FansApplication.currentUser = user;
        // A private account is not published; PayCompleteCallback is run on the UI thread instead.
        if(user.isSecret()) {
            fragment.getActivity().runOnUiThread(new PayCompleteCallback(fragment));
        } else {
            HashMap<String, String> params = new HashMap<>();
            // selectedItem must be non-null here; on this path it comes only from the coin branch
            // of the item listener.
            params.put("promoteItem", fragment.selectedItem.getId());
            params.put("type", fragment.selectedItem.getType() + "");
            params.put("action", String.valueOf(2));
            params.put("count", String.valueOf(fragment.selectedItem.getCount()));
            params.put("credits", String.valueOf(fragment.selectedItem.getCredits()));

            params.put("uid", user.getUid());
            params.put("username", user.getUsername());
            params.put("avatar", user.getAvatar());
            params.put("fansCount", String.valueOf(user.getFans()));
            params.put("followingCount", String.valueOf(user.getFollowing()));

            // The server outcome goes to PublishCallback, and showPublishResult can post a result
            // back to the UI thread.
            FansApiService.publish(params, new PublishCallback(fragment));
        }
    }

}
