/*
 * Shows in-app purchase packs that combine likes and follows for the one video held in
 * promoteMedia, and opens PayActivity for the chosen pack. Choosing a pack saves its request as
 * JSON under the "buy_promote" preference, then checks that payment can start before opening the
 * screen. Observers on loadStep and userResult run a step-by-step lookup of the username field,
 * advancing through rewardState on each empty result. When the chain ends, onUserLoaded refreshes
 * the cached user and then either hides the progress bar or, for a private account, runs
 * ShareRewardListener.
 */
package com.obnotro.tiktok.fans.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.BaseFragment;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.adapter.LikeItemAdapter;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.obnotro.tiktok.fans.utils.ResultCode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tiktok.followers.likes.mania.R;

import g.a.a.a.m_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLikesAndFollowFragment extends BaseFragment {
    private static final String ARG_COLUMN_COUNT = "column-count";

    public GetLikesViewModel viewModel;

    public int columnCount = 1;

    /**
     * The video being promoted. The purchase listener reads it and passes it to PayActivity, so it
     * must be set before a pack is chosen.
     */
    public Media promoteMedia;

    /**
     * Name passed to loadUser and loadUserFallback.
     */
    public String username;

    public OnSelectedListener selectListener;
    public LikeItemAdapter adapter;
    public FirebaseAnalytics analytics;

    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(GetLikesViewModel.class);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // each step tries another user lookup; any other step handles the loaded user
        viewModel.loadStep.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                // After three failed lookups step 4 arrives here. It reaches default, calls
                // onUserLoaded with null, which only hides the progress bar, and sets rewardState
                // back to 1.
                int eventType = (int)value;
                switch (eventType) {
                    default:
                        eventType = 0;
                        onUserLoaded(GetLikesAndFollowFragment.this, null);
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
                rewardState = eventType + 1;
            }
        });

        viewModel.userResult.observe(this, new Observer() {
            @Override
            public void onChanged(Object result) {
                Result value = (Result) result;
                // NO_DATA ends the chain with a short toast only. No step is posted, and unlike
                // the follower list the progress bar is not hidden here.
                if (value != null && value.getCode() == ResultCode.NO_DATA) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.rename_username_notice), Toast.LENGTH_SHORT).show();
                } else if(value != null && value.getData() != null) {
                    User user = (User) value.getData();
                    onUserLoaded(GetLikesAndFollowFragment.this, user);
                } else {
                    // No user came back, so the next lookup step stored in rewardState is tried.
                    viewModel.loadStep.postValue(rewardState);
                }

            }
        });
        analytics = FirebaseAnalytics.getInstance(this.getContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_getlikesfollow_list, container, false);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            List<GetLikesItem> list = buildItems();
            adapter = new LikeItemAdapter(
                    getContext(),
                    11,
                    list,
                    new OnSelectedListener() {
                        @Override
                        public void selectItem(Object value) {
                            GetLikesItem item = (GetLikesItem) value;
                            // Items that are not purchases are ignored on this screen.
                            if(item.isIap()) {
                                HashMap<String, String> params = new HashMap<>();
                                User currentUser = FansApplication.currentUser;
                                // Username, likes, item id, cover and avatar come from
                                // promoteMedia, while uid and counts come from currentUser, so
                                // both must be non-null.
                                params.put("username", promoteMedia.getUsername());
                                params.put("uid", currentUser.getUid());
                                params.put("fansCount", currentUser.getFans() + "");
                                params.put("followingCount", currentUser.getFollowing() + "");
                                params.put("likesCount", promoteMedia.getLikesCount() + "");
                                params.put("itemId", promoteMedia.getItemId() + "");
                                params.put("cover", promoteMedia.getCover() + "");
                                // tid joins the profile path with "/video/" and the item id;
                                // profileURL is the profile path alone.
                                params.put("tid", "https://www.tiktok.com/@"+ promoteMedia.getUsername() + "/video/" + promoteMedia.getItemId());
                                params.put("profileURL", "https://www.tiktok.com/@"+ promoteMedia.getUsername());
                                params.put("avatar",  promoteMedia.getAvatar());
                                // The saved JSON carries action 11, while the Media attached to
                                // the item is set to action 1.
                                params.put("action", String.valueOf(11));
                                params.put("count", item.getProductItem().count + "");
                                params.put("buyFollowCount", item.getProductItem().followCount + "");
                                params.put("productId", item.getProductItem().productId + "");

                                String json = new Gson().toJson(params);
                                promoteMedia.setAction(1);
                                item.media = promoteMedia;
                                FansApplication.instance.putPref("buy_promote", json);
                                startPayment(item);
                            }
                        }
                    }
            );

            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    public static void onUserLoaded(GetLikesAndFollowFragment fragment, User user) {
        //Update current user info
        if(FansApplication.currentUser != null &&
                user != null &&
                user.getUsername().equals(FansApplication.currentUser.getUsername())) {
            // Replaced only when the usernames match, so data for another account never overwrites
            // the cached user. A null on either side leaves the cache as it is.
            FansApplication.currentUser = user;
        }
        // packs here are paid through PayActivity: only a private account needs the dialog
        if (user == null || !user.isSecret()) {
            fragment.hideProgressBar();
            return;
        }
        // On this path the progress bar is not hidden here.
        fragment.getActivity().runOnUiThread(new ShareRewardListener(fragment));
    }

    /**
     * Next lookup step for the loadStep observer: 1 to 3 are lookups, and any other value ends the
     * chain through onUserLoaded.
     */
    public int rewardState = 1;

    public final List<GetLikesItem> buildItems() {
        List<ProductItem> iaps = RemoteConfig.getIapLikeFollowConfig;

        int k = 0;
        List<GetLikesItem> list;
        list = new ArrayList(iaps.size());
        for (ProductItem p: iaps) {
            // Ids count up from g101101. Index k-1 always equals the current size, so each add
            // appends: two packs give g101101 at 0 and g101102 at 1.
            String id = "g10110" + (++k);
            GetLikesItem item = new GetLikesItem(id, p.count, p.followCount, p.followCount, 11, true);
            item.setProductItem(p);
            list.add(k-1, item);
        }
        return list;
    }

    private void startPayment(GetLikesItem item) {
        ProductItem productItem = item.getProductItem();
        String productId = productItem.productId;
        String iapBuy = "likeFollow";
        Map<String, m_2> pendingRequests  = FansApplication.instance.pendingRequests;
        List<String> pay = RemoteConfig.pay;
        boolean paypal= pay != null && pay.contains("PayPal");
        // Without PayPal in RemoteConfig.pay, payment needs an entry for this product id in
        // FansApplication's pendingRequests. A null map or a missing key shows network_error and
        // returns.
        if(!paypal && (pendingRequests == null || !pendingRequests.containsKey(productId))) {
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), PayActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("iapBuy", iapBuy);
        // Besides the product id and the "likeFollow" kind, the promoted Media and the pack itself
        // go along as extras.
        intent.putExtra("media", promoteMedia);
        intent.putExtra("productItem", productItem);
        startActivity(intent);

    }

}
