/*
 * Robolectric tests of the application's preference helpers and of the session state it restores
 * in onCreate. Each test takes the running FansApplication instance and writes through putPref,
 * setCoins and saveUser. It then reads the values back through the raw prefs object or the typed
 * getters. A restart is simulated by clearing the statics and calling onCreate again on the same
 * instance.
 */
package com.obnotro.tiktok.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.domain.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one preference file behind every pref call, and the session state kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class FansApplicationTest {
    private FansApplication app;

    @Before
    public void setUp() {
        app = (FansApplication) RuntimeEnvironment.getApplication();
    }

    /** What the sign-in writes is read back, typed, by the splash, pay and promote screens. */
    @Test
    public void putPrefKeepsTypesForEveryReader() {
        app.putPref("is_login", Boolean.TRUE);
        app.putPref("like_only_once", true);
        app.putPref("userid", 42);
        app.putPref("first_open", 1234L);
        app.putPref("once_buy", "1");
        // After a null value is put, the key reads back only as the getter's default.
        app.putPref("aaid", null);

        assertTrue(app.prefs.getBoolean("is_login", false));
        assertTrue(app.getBooleanPref("like_only_once", false));
        // The raw getInt and getLong reads prove that putPref stored an int and a long rather than
        // strings. SharedPreferences throws ClassCastException when the stored type differs.
        assertEquals(42, app.prefs.getInt("userid", 0));
        assertEquals(1234L, app.prefs.getLong("first_open", 0));
        assertEquals("1", app.getStringPref("once_buy", "0"));
        assertEquals("none", app.getStringPref("aaid", "none"));

        app.removePref("once_buy");
        assertEquals("0", app.getStringPref("once_buy", "0"));
    }

    @Test
    public void coinsAndUserSurviveARestartUntilCleared() {
        app.setCoins(350);
        app.putPref("userid", 7);
        app.putPref("vip", 2);
        app.putPref("aaid", "ad-1");
        app.saveUser(new Gson().fromJson("{\"username\":\"alice\",\"fans\":3}", User.class));
        assertEquals("alice", FansApplication.currentUser.getUsername());
        assertEquals(350, app.prefs.getInt("credits", 0));

        // Zeroing the statics first means the values checked below can only come from what
        // onCreate reloads from prefs.
        FansApplication.coins = 0;
        FansApplication.currentUser = null;
        app.onCreate();
        assertEquals(350, FansApplication.coins);
        assertEquals(7, FansApplication.userId);
        // lastSyncTime is restored from the vip key, as this assertion requires.
        assertEquals(2, FansApplication.lastSyncTime);
        assertEquals(3, FansApplication.currentUser.getFans());

        app.clearUserData();
        assertNull(app.loadUser());
        assertNull(FansApplication.currentUser);
        assertEquals(0, FansApplication.coins);
        assertFalse(app.prefs.contains("credits"));
        assertEquals("ad-1", app.getStringPref("aaid", null));
    }

    /** first_open (seconds, read with getLong by Home) is set on the first start only. */
    @Test
    public void firstStartIsRecordedOnce() {
        long first = app.prefs.getLong("first_open", -1);
        long now = System.currentTimeMillis() / 1000;
        // The application's own start before this test wrote first_open in seconds, not
        // milliseconds, so it must fall within the last minute.
        assertTrue(first > now - 60 && first <= now);

        app.putPref("first_open", 5L);
        // A second onCreate must leave an existing first_open untouched.
        app.onCreate();
        assertEquals(5L, app.prefs.getLong("first_open", -1));
    }
}
