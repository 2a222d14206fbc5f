/*
 * Hosts the five tabs and the coin purchase flow. onCreate ties the billing client to this
 * activity's lifecycle, watches its purchase list and the store view model's chosen product,
 * builds the tab strip and shows tab 0. Tab fragments are created once, tagged tab0 to tab4, and
 * afterwards only hidden and shown. A chosen product goes to buy, which launches the purchase.
 * Each purchase update passes through onPurchases to reportPurchase, which saves the order under
 * the pref orders, consumes it, sends it to the backend and then sets the coins from the reply.
 */
package com.obnotro.tiktok.fans;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.billing.BillingClientLifecycle;
import com.obnotro.tiktok.fans.config.DefaultConfig;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.SubscribeItem;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.PromoteActivity;
import com.obnotro.tiktok.fans.ui.follower.FollowFragment;
import com.obnotro.tiktok.fans.ui.fragment.VideoFragment;
import com.obnotro.tiktok.fans.ui.home.HomeFragment;
import com.obnotro.tiktok.fans.ui.nw.NWFragment;
import com.obnotro.tiktok.fans.ui.store.StoreFragment;
import com.obnotro.tiktok.fans.ui.store.StoreViewModel;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.GetOrderResponse;
import com.obnotro.tiktok.fans.utils.ResultCode;
import com.tiktok.followers.likes.mania.R;

import g.a.a.a.g_2;
import g.a.a.a.k_2;
import g.a.a.a.m_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen: tabs 0 Home, 1 Likes, 2 Followers, 3 Store, 4 NW. Buys the coin products the store
 * view model carries through the billing client and reports those purchases to the backend.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Order matters: each title's index is the index that showTab and newTabFragment use, and
     * BaseFragment opens the store with index 3.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_home, R.string.main_tab_likes,
            R.string.main_tab_followers, R.string.main_tab_store, R.string.main_tab_nw};

    /** SKU details of in-app products: the same map as FansApplication.pendingRequests. */
    public Map<String, m_2> skuDetailsMap;
    public TabLayout tabLayout;
    private BillingClientLifecycle billingClient;
    /**
     * Starts at -1 so the first showTab call never matches and always builds the first tab.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FansApplication app = (FansApplication) getApplication();
        // Same map object as the application's, so SKU details stored there later are seen here
        // too.
        skuDetailsMap = app.pendingRequests;
        billingClient = app.getBillingClient();
        getLifecycle().addObserver(billingClient);
        billingClient.purchasesLiveData.observe(this, this::onPurchases);

        StoreViewModel storeViewModel = new ViewModelProvider(this).get(StoreViewModel.class);
        storeViewModel.productLiveData.observe(this, this::buy);

        tabLayout = findViewById(R.id.main_tabs);
        for (int title : TAB_TITLES) {
            // Added with setSelected false so no tab is selected yet; selectTab(0) below then
            // fires the listener.
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        selectTab(0);
    }

    public void selectTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // Selecting an unselected tab fires onTabSelected, which calls showTab. For an already
        // selected tab, or an index with no tab, showTab is called directly; it returns early when
        // the index is already current.
        if (tab != null && !tab.isSelected()) {
            tab.select();
        } else {
            showTab(index);
        }
    }

    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only fragments whose tag starts with tab are hidden; any other fragments in the manager
        // are left untouched.
        for (Fragment f : fm.getFragments()) {
            if (f.getTag() != null && f.getTag().startsWith("tab")) {
                transaction.hide(f);
            }
        }
        Fragment fragment = fm.findFragmentByTag("tab" + index);
        // A tab's fragment is created on first view and reused afterwards, so its state survives
        // switching tabs.
        if (fragment == null) {
            fragment = newTabFragment(index);
            transaction.add(R.id.main_container, fragment, "tab" + index);
        } else {
            transaction.show(fragment);
        }
        if (fragment instanceof VideoFragment) {
            ((VideoFragment) fragment).listener = media -> {
                Intent intent = new Intent(this, PromoteActivity.class);
                intent.putExtra("media", media);
                startActivity(intent);
            };
        }
        // commitNow applies the transaction at once, so findFragmentByTag sees the new fragment on
        // the next call.
        transaction.commitNow();
        currentTab = index;
    }

    private static Fragment newTabFragment(int index) {
        switch (index) {
            case 1:
                return new VideoFragment();
            case 2:
                return new FollowFragment();
            case 3:
                return new StoreFragment();
            case 4:
                return new NWFragment();
            default:
                // 0, and any index outside 1 to 4, gives the home fragment.
                return new HomeFragment();
        }
    }

    public void logEvent(String name) {
        FirebaseAnalytics.getInstance(this).logEvent(name, new Bundle());
    }

    /** The product with this id, its SKU details attached when billing has them; null if unknown. */
    public ProductItem findProduct(String productId) {
        // Searched in order, coin products first; the first item with a matching id wins.
        List<List<ProductItem>> lists = new ArrayList<>();
        lists.add(coinProducts());
        lists.add(RemoteConfig.getIapLikesConfig);
        lists.add(RemoteConfig.getIapFollowConfig);
        lists.add(RemoteConfig.getIapLikeFollowConfig);
        for (List<ProductItem> list : lists) {
            for (ProductItem item : list) {
                if (item.productId.equals(productId)) {
                    m_2 sku = skuDetailsMap.get(productId);
                    if (sku != null) {
                        // Attaches the SKU details to the config item itself, so later readers of
                        // that same item see them too.
                        item.skuDetail = sku;
                    }
                    return item;
                }
            }
        }
        return null;
    }

    /** Products that buy coins: the store's, then the built-in sales, cards and lucky draws. */
    private static List<ProductItem> coinProducts() {
        // A fresh list on each call, so adding the defaults never changes
        // RemoteConfig.productsConfig.
        List<ProductItem> list = new ArrayList<>(RemoteConfig.productsConfig);
        list.addAll(DefaultConfig.COUNT_DOWN_PRODUCT);
        list.addAll(DefaultConfig.CARD_SALES_PRODUCT);
        list.addAll(DefaultConfig.getProduct());
        return list;
    }

    /** Starts the Google Play purchase of a coin product. */
    public void buy(ProductItem item) {
        // The item's own SKU details come first, then the map by product id. A null item, or no
        // details, shows the network error toast and launches nothing.
        m_2 sku = item == null ? null : item.skuDetail != null ? item.skuDetail : skuDetailsMap.get(item.productId);
        if (sku == null) {
            Toast.makeText(this, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        g_2.a builder = new g_2.a();
        builder.b(sku);
        // Joined with underscores. For example, userId 42 gives 42_, then adId, another underscore
        // and the Android id; a null adId appears as the text null.
        builder.a = FansApplication.userId + "_" + FansApplication.adId + "_" + FansApplication.instance.androidId;
        // action_coins
        builder.d = item.action + "_" + item.credits;
        billingClient.launchBillingFlow(this, builder.a());
    }

    /** Reports new purchases of coin products and subscriptions to the backend, which credits them. */
    private void onPurchases(List<k_2> purchases) {
        // A null update from the live data is ignored.
        if (purchases == null) {
            return;
        }
        // putIfAbsent keeps the first entry per product id, so store products beat the built-in
        // ones and coin products beat subscriptions with the same id.
        Map<String, ProductItem> coinProducts = new HashMap<>();
        for (ProductItem item : coinProducts()) {
            coinProducts.putIfAbsent(item.productId, item);
        }
        // the store's subscriptions are reported the same way; the backend grants what they buy
        for (SubscribeItem s : RemoteConfig.subscribeConfig) {
            // Subscriptions are wrapped as ProductItems so reportPurchase can read tag, credits
            // and productId the same way.
            coinProducts.putIfAbsent(s.productId, new ProductItem(s.productId, s.productId, s.credits, s.price, "false", "", s.tag, s.action, s.count));
        }
        for (k_2 purchase : purchases) {
            ProductItem item = coinProducts.get(purchase.g());
            // Purchases whose g() matches no known product id are not reported.
            if (item != null) {
                reportPurchase(purchase, item);
            }
        }
    }

    private void reportPurchase(k_2 purchase, ProductItem item) {
        Map<String, String> params = new HashMap<>();
        g.a.a.a.a ids = purchase.a();
        // accountId and profileId are added only when ids and ids.a are non-null; profileId may
        // still be null.
        if (ids != null && ids.a != null) {
            params.put("accountId", ids.a);
            params.put("profileId", ids.b);
        }
        params.put("orderId", purchase.b());
        params.put("action", "0");
        params.put("packageName", purchase.c());
        params.put("productId", purchase.g());
        params.put("purchaseTime", purchase.e() + "");
        params.put("orderStatus", purchase.d() + "");
        params.put("transactionId", purchase.f());
        params.put("signature", purchase.b);
        params.put("iapSource", "gp");
        params.put("product_tag", item.tag + "");
        params.put("originalJson", purchase.a);
        FansApplication app = FansApplication.instance;
        // kept until the backend has the order, as PayActivity does
        app.putPref("orders", new Gson().toJson(params));
        // Consumed before the status check below, so every matched purchase is consumed whether or
        // not it is reported.
        billingClient.consumePurchase(purchase);
        // Only a purchase whose d() is 1 goes to the backend; any other leaves the saved order in
        // place.
        if (purchase.d() != 1) {
            return;
        }
        FansApiService.buy(false, params, new ApiService.ApiCallback() {
            @Override
            public void onFailure(Exception e) {
                // Toasts go through runOnUiThread so they show on the main thread, whatever thread
                // calls back.
                runOnUiThread(() -> Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onSuccess(Object result) {
                Result r = (Result) result;
                if (r.isOK()) {
                    GetOrderResponse order = (GetOrderResponse) r.getData();
                    // Coins are set, not added: the server's credits value replaces the local
                    // count, so a reply of 250 leaves 250 whatever the user had.
                    if (order != null && order.getProcessed() == 1) {
                        app.setCoins(order.getCredits());
                        if (item.tag == 3) {
                            app.putPref("once_buy", "1");
                        }
                        // postValue may be called from any thread; observers get the new credits
                        // and the bought product id.
                        UserLifecycle.instance.statusLiveData.postValue(order.getCredits());
                        UserLifecycle.instance.messageLiveData.postValue(item.productId);
                        String msg = getString(R.string.store_buy_success, item.credits);
                        runOnUiThread(() -> Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show());
                    }
                    // On any OK reply the saved order is dropped and the purchase tracked, even
                    // when processed is not 1.
                    app.removePref("orders");
                    app.trackPurchase(purchase.b(), item);
                } else if (r.getCode() == ResultCode.OrderProccesed || r.getCode() == ResultCode.OrderInvalid) {
                    app.removePref("orders");
                }
            }

            @Override
            public Class getResponseClass() {
                return GetOrderResponse.class;
            }
        });
    }
}
