package com.obnotro.tiktok.fans.billing;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.config.DefaultConfig;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.SubscribeItem;
import com.obnotro.tiktok.fans.utils.SingleLiveEvent;

import g.a.a.a.BillingStandIn;
import g.a.a.a.g_2;
import g.a.a.a.k_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one billing client. Activities that buy observe it: while one of them exists it stays
 * connected; at its creation the SKU details are refreshed and owned, unconsumed purchases restored.
 */
public class BillingClientLifecycle implements LifecycleObserver, BillingStandIn.Listener {
    /** Results of a purchase flow (null when it did not end in a purchase); each goes to one observer. */
    public final MutableLiveData<List<k_2>> purchasesLiveData = new SingleLiveEvent<>();
    /** Purchases made earlier and not consumed yet. */
    public final MutableLiveData<List<k_2>> restoreLiveData = new SingleLiveEvent<>();
    /** SKU details of in-app products, by product id. */
    public final MutableLiveData<Map<String, g.a.a.a.m_2>> skuDetailsLiveData = new MutableLiveData<>();

    private final FansApplication app;
    private BillingStandIn client;
    private int owners;

    public BillingClientLifecycle(FansApplication app) {
        this.app = app;
    }

    private BillingStandIn client() {
        if (client == null) {
            client = new BillingStandIn(app, this);
        }
        return client;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        owners++;
        querySkuDetails();
        List<k_2> owned = client().queryPurchases();
        if (!owned.isEmpty()) {
            restoreLiveData.postValue(owned);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        if (--owners <= 0 && client != null) {
            owners = 0;
            client.endConnection();
            client = null;
        }
    }

    /** Asks for the details of every configured product, priced as the config prices it. */
    public void querySkuDetails() {
        Map<String, String> inApp = new HashMap<>();
        addPrices(inApp, DefaultConfig.getProduct());
        addPrices(inApp, RemoteConfig.productsConfig);
        addPrices(inApp, DefaultConfig.COUNT_DOWN_PRODUCT);
        addPrices(inApp, DefaultConfig.CARD_SALES_PRODUCT);
        addPrices(inApp, RemoteConfig.getIapLikesConfig);
        addPrices(inApp, RemoteConfig.getIapFollowConfig);
        addPrices(inApp, RemoteConfig.getIapLikeFollowConfig);
        Map<String, String> subs = new HashMap<>();
        addPrices(subs, RemoteConfig.getIapFollowCreditsSubConfig);
        if (RemoteConfig.subscribeConfig != null) {
            for (SubscribeItem item : RemoteConfig.subscribeConfig) {
                subs.put(item.productId, item.price == null ? null : "$" + item.price);
            }
        }
        app.pendingRequests.putAll(client().querySkuDetails(inApp));
        app.cachedRequests.putAll(client().querySkuDetails(subs));
        skuDetailsLiveData.postValue(app.pendingRequests);
    }

    private static void addPrices(Map<String, String> prices, List<ProductItem> items) {
        if (items != null) {
            for (ProductItem item : items) {
                prices.put(item.productId, item.price == null ? null : "$" + item.price);
            }
        }
    }

    public int launchBillingFlow(Activity activity, g_2 params) {
        return client().launchBillingFlow(activity, params);
    }

    public void consumePurchase(k_2 purchase) {
        client().consume(purchase);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<k_2> purchases) {
        purchasesLiveData.postValue(responseCode == BillingStandIn.OK ? purchases : null);
    }
}
