/*
 * Lists follower-and-credits plans taken from remote config and sends a chosen plan to
 * PayActivity. onCreate sets up a chain of user lookups. Each value posted to loadStep picks a
 * loader, a failed result posts requestType back to loadStep so the next loader runs, and the
 * chain ends in onUserLoaded. onCreateView builds the list with CreditsItemAdapter. Picking an
 * in-app item turns the user and plan into JSON, stores it under buy_promote and calls
 * startPayment.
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
import com.obnotro.tiktok.fans.adapter.CreditsItemAdapter;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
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

/**
 * A fragment representing a list of Items.
 */
public class GetFollowersAndCreditsFragment extends BaseFragment {

    /**
     * Argument key read in onCreate; without arguments columnCount stays 1 and the list is linear.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    public OnSelectedListener listener;

    public int columnCount = 1;
    public String username;
    public FirebaseAnalytics analytics;
    /**
     * The loadStep value to post when a lookup fails; it is always one ahead of the step that just
     * ran.
     */
    public int requestType = 1;
    public GetLikesViewModel viewModel;
    public CreditsItemAdapter adapter;

    public GetFollowersAndCreditsFragment() {
    }

    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the lookup chain's state is not shared with other pages.
        viewModel = new ViewModelProvider(this).get(GetLikesViewModel.class);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // Trace: step 1 runs loadUser and sets requestType to 2; a failure posts 2, which runs
        // loadUserAlternative and sets 3; another failure runs loadUserFallback and sets 4; a
        // failure then posts 4, which falls to the else branch.
        viewModel.loadStep.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                if (type == 1) {
                    viewModel.loadUser(username);
                } else if (type == 2) {
                    viewModel.loadUserAlternative();
                } else if (type == 3) {
                    viewModel.loadUserFallback(username);
                } else {
                    // Any other step ends the chain with no user, and resetting type makes
                    // requestType 1 for a later restart.
                    type = 0;
                    onUserLoaded(null);
                }

                requestType = type + 1;
            }
        });

        viewModel.userResult.observe(this, new Observer<Result<User>>() {
            @Override
            public void onChanged(Result<User> result) {
                // NO_DATA shows a rename notice and stops the chain, and a result holding a user
                // ends it; anything else, null included, moves on to the next step.
                if (result != null && result.getCode() == ResultCode.NO_DATA) {
                    Toast.makeText(getMainActivity(), getResources().getText(R.string.rename_username_notice), Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getData() != null) {
                    User user = result.getData();

                    onUserLoaded(user);

                } else {
                    viewModel.loadStep.postValue(requestType);
                }
            }
        });

        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    public void onUserLoaded(User user) {
        // Replaces the shared current user only when the loaded user has the same username; a
        // different or missing user leaves it unchanged.
        if (FansApplication.currentUser != null && user != null
                && user.getUsername().equals(FansApplication.currentUser.getUsername())) {
            FansApplication.currentUser = user;

        }
        if (user == null || !user.isSecret()) {
            // plans here are paid through PayActivity: only a private account needs the dialog
            hideProgressBar();
        } else if (user.isSecret()) {
            // A private account runs SecretProfileRunnable on the UI thread instead of hiding the
            // progress bar.
            getActivity().runOnUiThread(new SecretProfileRunnable(this));
        }
    }

    /**
     * Builds one item per configured product, in config order. Each id joins "g", actionId and the
     * 1-based index, so the second product gets g101102. Credits are parsed from the product's
     * string, so a non-numeric value throws NumberFormatException.
     */
    public final List<GetLikesItem> buildItems() {
        List<ProductItem> list = RemoteConfig.getIapFollowCreditsSubConfig;
        List<GetLikesItem> items = new ArrayList<>(list.size());
        int actionId = 10110;
        for (int i = 0; i < list.size(); i++) {
            ProductItem productItem = list.get(i);
            GetLikesItem getLikesAndCreditsItem = new GetLikesItem("g" + actionId + (i + 1), 0,
                    productItem.followCount, Integer.parseInt(productItem.credits), 11, true);
            getLikesAndCreditsItem.setProductItem(productItem);
            items.add(i, getLikesAndCreditsItem);
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_getlikesfollow_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {

            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            // A column count of 1 or less gives a vertical list; anything larger gives a grid with
            // that many columns.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            adapter = new CreditsItemAdapter(getContext(), 12, buildItems(), new OnSelectedListener() {
                @Override
                public void selectItem(Object o) {
                    GetLikesItem item = (GetLikesItem) o;
                    // Items that are not in-app purchases do nothing when picked.
                    if (item.isIap()) {
                        Map<String, String> map = new HashMap<>();
                        User user = FansApplication.currentUser;
                        map.put("username", user.getUsername());
                        map.put("uid", user.getUid());
                        map.put("fansCount", user.getFans() + "");
                        map.put("followingCount", user.getFollowing() + "");
                        // tid and profileURL carry the same profile URL, built from the username.
                        map.put("tid", "https://www.tiktok.com/@" + user.getUsername());
                        map.put("profileURL", "https://www.tiktok.com/@" + user.getUsername());
                        map.put("avatar", user.getAvatar());
                        int actionId = 12;
                        map.put("action", actionId + "");
                        map.put("credits", item.getProductItem().credits + "");

                        map.put("count", item.getProductItem().followCount + "");
                        map.put("buyFollowCount", item.getProductItem().followCount + "");
                        map.put("productId", item.getProductItem().productId + "");

                        Gson gson = new Gson();
                        String json = gson.toJson(map);
                        // The same JSON is both stored under buy_promote and passed to
                        // PayActivity.
                        FansApplication.instance.putPref("buy_promote", json);
                        startPayment(item, json);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Payment goes ahead when remote config lists PayPal or a cached request exists for the
     * product id; otherwise a network error toast is shown and nothing starts.
     */
    public void startPayment(GetLikesItem item, String json) {
        ProductItem p = item.getProductItem();
        String productId = p.productId;
        Map<String, m_2> requests = FansApplication.instance.cachedRequests;
        List<String> pay = RemoteConfig.pay;
        boolean payPalEnabled = pay != null && pay.contains("PayPal");
        if (!payPalEnabled && (requests == null || !requests.containsKey(productId))) {
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // PayActivity gets the product id, the followCredits purchase kind, the JSON and the
        // product item itself.
        Intent intent = new Intent(getActivity(), PayActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("iapBuy", "followCredits");
        intent.putExtra("json", json);
        intent.putExtra("productItem", p);
        startActivity(intent);
    }

}
