package com.obnotro.tiktok.fans.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.domain.ProductItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** A fetched config is kept across starts: save, then the next start loads it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @After
    public void restoreDefaults() {
        RemoteConfig.login = new ArrayList<>(Arrays.asList("1", "2", "3"));
        RemoteConfig.productsConfig = DefaultConfig.getProduct();
        RemoteConfig.config = new Config();
    }

    @Test
    public void savedConfigIsLoadedAtTheNextStart() {
        FansApplication app = (FansApplication) RuntimeEnvironment.getApplication();
        RemoteConfig.login = new ArrayList<>(Arrays.asList("3", "1"));
        RemoteConfig.productsConfig = new ArrayList<>(Collections.singletonList(
                new ProductItem("c", "coins_9", "9", "0.10", "true", "5%", 0)));
        RemoteConfig.config = new Gson().fromJson("{\"enableGDPR\":true,\"safeClickCount\":3}", Config.class);
        RemoteConfig.save();

        // a new start: defaults in memory, then the application loads what was stored
        restoreDefaults();
        app.onCreate();

        assertEquals(Arrays.asList("3", "1"), RemoteConfig.login);
        assertEquals(1, RemoteConfig.productsConfig.size());
        assertEquals("coins_9", RemoteConfig.productsConfig.get(0).productId);
        assertTrue(RemoteConfig.productsConfig.get(0).isDiscount);
        assertTrue(RemoteConfig.config.isEnableGDPR());
        assertEquals(3, RemoteConfig.config.getSafeClickCount());
        // a switch the stored config left out keeps its default
        assertEquals(3, RemoteConfig.config.getLoginAfterDay());
    }

    @Test
    public void unreadableStoredConfigLeavesDefaults() {
        FansApplication app = (FansApplication) RuntimeEnvironment.getApplication();
        app.putPref("login_json", "not json");
        app.onCreate();
        assertEquals(Arrays.asList("1", "2", "3"), RemoteConfig.login);
        assertFalse(RemoteConfig.config.isEnableGDPR());
    }
}
