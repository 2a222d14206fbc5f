/*
 * Drives the store tab. Selections from the child ProductFragment and SubscribeFragment are routed
 * back into this fragment. The coin count is shown from UserLifecycle live data, and the product
 * list is filled from the billing client's SKU details. A coin product goes to PayActivity when
 * RemoteConfig.pay mentions PayPal and the product is not a lucky draw; otherwise it is posted to
 * the shared StoreViewModel. A subscription starts a Google Play billing flow.
 */
package com.obnotro.tiktok.fans.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.obnotro.tiktok.fans.BaseFragment;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.billing.BillingClientLifecycle;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.SubscribeItem;
import com.obnotro.tiktok.fans.ui.activity.LuckyActivity;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.ui.fragment.ProductFragment;
import com.obnotro.tiktok.fans.ui.fragment.SubscribeFragment;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import androidx.lifecycle.Observer;

import g.a.a.a.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreFragment extends BaseFragment implements OnSelectedListener<ProductItem> {
    /**
     * Set in onAttachFragment; the SKU observer and onResume dereference it, so a ProductFragment
     * must be attached by then.
     */
    public ProductFragment productFragment = null;
    public StoreViewModel storeViewModel;

    public BillingClientLifecycle billingClientLifecycle;
    public UserLifecycle userLifecycle;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public StoreFragment() {
    }

    /**
     * Any model passed here is replaced in onCreateView by the activity-scoped one.
     */
    public StoreFragment(StoreViewModel storeViewModel) {
        this.storeViewModel = storeViewModel;
    }

    @Override
    public void onAttachFragment(Fragment f) {
        if (f instanceof ProductFragment) {
            productFragment = (ProductFragment) f;
            productFragment.listener = this;
        } else if (f instanceof SubscribeFragment) {
            ((SubscribeFragment) f).listener = item -> buySubscription((SubscribeItem) item);
        }
    }

    @Keep
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so the same StoreViewModel is shared with anything else in that
        // activity.
        storeViewModel = new ViewModelProvider(getActivity()).get(StoreViewModel.class);

        View root = inflater.inflate(R.layout.fragment_store, container, false);
        setupTitleBar(root, getResources().getString(R.string.tab_title_store));

        tvCoins = root.findViewById(R.id.tvCoins);
        // The subscription list goes below the coin products.
        inflater.inflate(R.layout.store_subscribe, (ViewGroup) root);

        final ImageView ivLuck = root.findViewById(R.id.luck_banner);
        ivLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().logEvent("luckydrawbanner_click");
                Intent intent = new Intent(getActivity(), LuckyActivity.class);
                startActivity(intent);
            }
        });

        // Init APK's in-app billing processing.
        billingClientLifecycle = ((FansApplication) getMainActivity().getApplication()).getBillingClient();

        userLifecycle = UserLifecycle.instance;
        // init data sets current credits
        userLifecycle.statusLiveData.observe(getActivity(), new Observer() {
            @Override
            public void onChanged(Object o) {
                Integer count = (Integer) o;
                if (count != null) {
                    tvCoins.setText(String.valueOf(count));
                }
            }
        });
        tvCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the coin count posts 1 to countLiveData.
                userLifecycle.countLiveData.postValue(1);
            }
        });

        // Load Product Details from Google Play.
        billingClientLifecycle.skuDetailsLiveData.observe(getActivity(), new Observer() {
            @Override
            public void onChanged(Object o) {
                Map skuDetailsList = (Map) o;
                ArrayList skuList = new ArrayList<>();
                if (skuDetailsList != null) {
                    skuList.addAll(skuDetailsList.keySet());

                    // The filtered list is given to the adapter both through applyItems and the
                    // items field before the redraw.
                    List<ProductItem> l = productFragment.filterProducts(skuDetailsList);
                    productFragment.adapter.applyItems(l);
                    productFragment.adapter.items = l;
                    productFragment.adapter.notifyDataSetChanged();
                }
            }
        });

        // close keyboard
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null && mgr.isActive()) {
            mgr.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }

        getMainActivity().logEvent("store_page_view");
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: once_buy "1" with a first item of tag 3 removes that item and refreshes the
        // list; any other first item leaves the list untouched.
        boolean once = false;
        List<ProductItem> items = productFragment.adapter.items;
        String onceBuy = FansApplication.instance.getStringPref("once_buy", "0");
        if ("1".equals(onceBuy) && 3 == items.get(0).tag) {
            items.remove(0);
            once = true;
        }
        if (once) {
            productFragment.adapter.applyItems(items);
            productFragment.adapter.items = items;
            productFragment.adapter.notifyDataSetChanged();
        }
        getMainActivity().logEvent("store_page_view");
    }

    @Override
    public void selectItem(ProductItem item) {
        if (item != null && storeViewModel != null) {
            // check support paypal
            boolean supportPayPal = RemoteConfig.pay != null && RemoteConfig.pay.contains("PayPal");
            boolean noGoogle = item.tag == ProductItem.LUCKY_DRAW;

            if (supportPayPal && !noGoogle) {
                Intent intent = new Intent(getMainActivity(), PayActivity.class);
                intent.putExtra("productId", item.productId);
                intent.putExtra("iapBuy", "coin");
                startActivity(intent);
            } else {
                storeViewModel.productLiveData.postValue(item);

                if (item.tag == 3) {
                    getMainActivity().logEvent("sp_300coins_click");
                }

                String credits = item.credits;
                // Example: credits "500" logs "store_500coins_click".
                getMainActivity().logEvent(String.format("store_%scoins_click", credits));
            }
        }
    }

    /**
     * A subscription pick starts its billing flow; the profile id is action_count_username.
     */
    public void buySubscription(SubscribeItem item) {
        // Without SKU details no billing flow can start, so the user sees a network error instead.
        if (item.skuDetail == null) {
            Toast.makeText(getContext(), R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        g_2.a builder = new g_2.a();
        builder.b(item.skuDetail);
        // Field a is set to userId_adId_androidId; field d holds action_count_username for the
        // picked subscription.
        builder.a = FansApplication.userId + "_" + FansApplication.adId + "_" + FansApplication.instance.androidId;
        builder.d = item.action + "_" + item.count + "_" + FansApplication.currentUser.getUsername();
        billingClientLifecycle.launchBillingFlow(getActivity(), builder.a());
    }
}
