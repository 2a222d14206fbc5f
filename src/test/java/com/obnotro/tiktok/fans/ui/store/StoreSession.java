/*
 * Base for the store-area tests. Before each test it starts a FansServer, resets BillingStandIn,
 * swaps RemoteConfig's pay and product lists for a GPay-only list and the default products, and
 * signs bob in with the server's account id and credits. After each test it destroys every screen
 * opened through start, stops the server and puts the saved lists back. Subclasses drive the UI
 * with idle, await and tap.
 */
package com.obnotro.tiktok.fans.ui.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.config.DefaultConfig;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.user.UserLifecycle;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import g.a.a.a.BillingStandIn;
import server.FansServer;

/** Base of the store-area tests: a fresh server, bob signed in, default products, Google Pay only. */
public abstract class StoreSession {
    protected FansServer server;
    protected FansApplication app;
    /**
     * Controllers of the screens opened through start, so each can be torn down after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The lists in RemoteConfig before the test, restored in stopServer.
     */
    private List<String> pay;
    private List<ProductItem> products;

    @Before
    public void signIn() throws Exception {
        app = FansApplication.instance;
        // fresh, as in HomeFragmentTest: an earlier test's dropped post would silence its LiveData
        UserLifecycle.instance = new UserLifecycle();
        server = FansServer.start(0);
        BillingStandIn.reset();
        pay = RemoteConfig.pay;
        products = RemoteConfig.productsConfig;
        // A new modifiable list, so a test that adds to it, as StoreFragmentTest does with PayPal,
        // changes only this copy.
        RemoteConfig.pay = new ArrayList<>(Arrays.asList("GPay"));
        RemoteConfig.productsConfig = DefaultConfig.getProduct();
        app.saveUser(new Gson().fromJson("{\"username\":\"bob\",\"uid\":\"u2\"}", User.class));
        // The id comes from the server, so requests made for bob match his server account.
        FansApplication.userId = server.account("bob");
        app.putPref("userid", FansApplication.userId);
        // The local coin count starts equal to the server's credits, which tests compare against
        // later.
        app.setCoins(server.credits("bob"));
    }

    /** Destroyed after the test, so no billing client outlives it. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume. The idle at 457 then runs what
        // it posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : started) {
            // Each controller is walked through pause, stop and destroy.
            c.pause().stop().destroy();
        }
        server.stop();
        RemoteConfig.pay = pay;
        RemoteConfig.productsConfig = products;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Up to 5 s for background callbacks and what they post to the UI thread. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 100 tries of 50 ms each.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void tap(RecyclerView list, int position) {
        // Without an 800 by 800 measure and layout pass the list has no view holders, and
        // findViewHolderForAdapterPosition returns null. A row lying beyond those 800 px also has
        // no holder, and the call on the next line then throws NullPointerException.
        int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 800, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
