/*
 * Opens tab 3 of MainActivity on top of StoreSession and exercises StoreFragment: coin product
 * taps, subscription taps, the once-buy item, the PayPal route and the lucky banner. A purchase
 * only completes after BillingStandIn.approveNextPurchase. The tests then check that the server,
 * FansApplication.coins and the coin label all move by the product's amount.
 */
package com.obnotro.tiktok.fans.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.ui.activity.LuckyActivity;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.tiktok.followers.likes.mania.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import g.a.a.a.BillingStandIn;

/** The Store tab in the main screen: coin products, PayPal route, subscriptions, once-buy, banner. */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest extends StoreSession {
    private MainActivity main;
    private StoreFragment store;

    @Before
    public void openStore() {
        main = start(MainActivity.class, null);
        main.selectTab(3);
        idle();
        store = (StoreFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
    }

    private RecyclerView products() {
        // The product fragment's root view is the list itself.
        return (RecyclerView) store.productFragment.getView();
    }

    @Test
    public void coinTapStaysUnpaidUntilATestMakesThePurchase() throws Exception {
        int before = server.credits("bob");
        // Position 1 holds coins_100, because position 0 holds the tag-3 item checked at 377.
        assertEquals("coins_100_1.0.0", store.productFragment.adapter.items.get(1).productId);
        tap(products(), 1);
        // The sleep gives any background work time to finish before the unchanged credits are
        // checked.
        Thread.sleep(300);
        idle();
        assertEquals(before, server.credits("bob"));

        BillingStandIn.approveNextPurchase();
        tap(products(), 1);
        // coins_100 adds 100. With 50 before, the label, the local coins and the server all reach
        // 150.
        await(() -> String.valueOf(before + 100).equals(store.tvCoins.getText().toString()));
        assertEquals(before + 100, FansApplication.coins);
        assertEquals(before + 100, server.credits("bob"));
    }

    @Test
    public void subscriptionPickStartsItsPurchaseUnpaidUntilATestMakesIt() throws Exception {
        List<Object> outcomes = new ArrayList<>();
        // observeForever records every value posted, so the list shows exactly what one unapproved
        // flow emitted.
        store.billingClientLifecycle.purchasesLiveData.observeForever(outcomes::add);
        tap(store.getView().findViewById(R.id.subscribeFragment), 0);
        // the flow ran and ended without a purchase
        assertEquals(Collections.singletonList(null), outcomes);

        // a bought subscription is reported, and the backend grants its credits
        int before = server.credits("bob");
        BillingStandIn.approveNextPurchase();
        tap(store.getView().findViewById(R.id.subscribeFragment), 0);
        // The subscription at position 0 grants 500 credits on the server and locally.
        await(() -> server.credits("bob") == before + 500 && FansApplication.coins == before + 500);
    }

    @Test
    public void onceBuyDroppedOnceBoughtPayPalRouteAndBanner() {
        // Until once_buy is set, the first item carries tag 3. Once the pref is set and onResume
        // runs, coins_100 moves up to position 0.
        assertEquals(3, store.productFragment.adapter.items.get(0).tag);
        app.putPref("once_buy", "1");
        store.onResume();
        assertEquals("coins_100_1.0.0", store.productFragment.adapter.items.get(0).productId);

        // With PayPal added to the GPay-only list, a tap starts PayActivity with the product id
        // and iapBuy "coin" instead of the billing flow.
        RemoteConfig.pay.add("PayPal");
        tap(products(), 0);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("coins_100_1.0.0", pay.getStringExtra("productId"));
        assertEquals("coin", pay.getStringExtra("iapBuy"));

        // The banner opens LuckyActivity.
        store.getView().findViewById(R.id.luck_banner).performClick();
        assertEquals(LuckyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
