package com.obnotro.tiktok.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.ui.activity.PromoteActivity;
import com.obnotro.tiktok.fans.ui.fragment.VideoFragment;
import com.obnotro.tiktok.fans.ui.home.HomeFragment;
import com.obnotro.tiktok.fans.ui.store.StoreFragment;
import com.obnotro.tiktok.fans.ui.store.StoreViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import g.a.a.a.BillingStandIn;
import server.FansServer;

/** The main screen as the app joins it: tabs, the Likes pick, products with SKU details, coin purchases. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private FansServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = FansServer.start(0);
        BillingStandIn.reset();
        FansApplication app = FansApplication.instance;
        // The user, id and balance are stored before the activity is built, so MainActivity starts
        // with a signed-in session.
        app.saveUser(new Gson().fromJson("{\"username\":\"bob\",\"uid\":\"u2\"}", User.class));
        FansApplication.userId = server.account("bob");
        app.setCoins(server.credits("bob"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling runs whatever the activity posted to the main looper during setup before any test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Returns the first visible fragment, or null. Tabs shown before stay in the manager, so only
     * visibility tells which one is current.
     */
    private Fragment shown() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsShowTheirScreensAndTheLikesPickOpensPromote() {
        assertTrue(shown() instanceof HomeFragment);
        activity.selectTab(3);
        assertTrue(shown() instanceof StoreFragment);
        assertEquals(3, activity.tabLayout.getSelectedTabPosition());

        activity.selectTab(1);
        VideoFragment likes = (VideoFragment) shown();
        Media media = new Media();
        // Calling the fragment's listener directly stands in for a tap on a list item.
        likes.listener.selectItem(media);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoteActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getSerializableExtra("media") instanceof Media);

        // a tab shown before keeps its fragment
        Fragment store = activity.getSupportFragmentManager().findFragmentByTag("tab3");
        activity.selectTab(3);
        assertSame(store, shown());
    }

    @Test
    public void findProductJoinsSkuDetails() {
        ProductItem lucky = activity.findProduct("tm_2share_350coins_luckydraw");
        assertEquals(ProductItem.LUCKY_DRAW, lucky.tag);
        assertEquals("$1.99", lucky.skuDetail.a());
        // assertSame proves that findProduct attaches the map's own SKU detail object.
        assertSame(lucky.skuDetail, activity.skuDetailsMap.get("tm_2share_350coins_luckydraw"));
        assertEquals("$2.99", activity.findProduct("followers_100_1.0.0").skuDetail.a());
        // An id that is absent from the product list yields null.
        assertNull(activity.findProduct("no_such_product"));
    }

    private void buyInStore(String productId) {
        // Posting to the store's view model is how a chosen product reaches MainActivity.
        // ViewModelProvider(activity) returns the instance scoped to that activity.
        StoreViewModel store = new ViewModelProvider(activity).get(StoreViewModel.class);
        store.productLiveData.setValue(activity.findProduct(productId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storePurchaseStaysUnpaidWithoutAPurchase() throws Exception {
        int before = FansApplication.coins;
        buyInStore("coins_100_1.0.0");
        // The sleep gives any network call time to land. Without an approval no purchase exists,
        // so nothing is reported and no order is saved under orders.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, FansApplication.coins);
        assertEquals(before, server.credits("bob"));
        assertFalse(FansApplication.instance.prefs.contains("orders"));
    }

    @Test
    public void aPurchaseTheTestMakesIsReportedAndCredited() throws Exception {
        int before = server.credits("bob");
        BillingStandIn.approveNextPurchase();
        buyInStore("coins_100_1.0.0");
        // Polls up to 100 times at 50 ms, about five seconds, until coins have risen by exactly
        // 100 and the saved orders entry is gone.
        for (int i = 0; i < 100 && (FansApplication.coins != before + 100
                || FansApplication.instance.prefs.contains("orders")); i++) {
            Thread.sleep(50);
        }
        // A last idle runs the UI work the callbacks posted before the assertions read the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 100, server.credits("bob"));
        assertEquals(before + 100, FansApplication.coins);
        assertEquals(before + 100, FansApplication.instance.prefs.getInt("credits", 0));
        assertFalse(FansApplication.instance.prefs.contains("orders"));
    }
}
