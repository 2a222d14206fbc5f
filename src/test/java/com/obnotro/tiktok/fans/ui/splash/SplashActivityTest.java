/*
 * Tests SplashActivity's routing to login, main or the safe-browsing screen, its refresh of a
 * stored user from the server, WebSafeActivity's link check and click counter, and the timed close
 * of SplashV2Activity. Each test starts its own FansServer in setUp, and tearDown stops it and
 * puts back a default RemoteConfig.config. Timers are driven by advancing Robolectric's paused
 * main looper with idle(ms). await polls for results of background work, and next reads, and
 * consumes, the activity a screen started.
 */
package com.obnotro.tiktok.fans.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.config.Config;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.ui.activity.LoginActivity;
import com.obnotro.tiktok.fans.ui.activity.WebSafeActivity;
import com.tiktok.followers.likes.mania.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.FansServer;

/** Launch routing, the stored user's refresh, the safe-browsing screen and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private FansServer server;
    private FansApplication app;

    @Before
    public void setUp() throws Exception {
        server = FansServer.start(0);
        app = FansApplication.instance;
    }

    @After
    public void tearDown() {
        // Tests such as routingByUserVipAndSafeClicks replace the config, so it is reset here to
        // keep a safeClickCount from reaching later tests.
        RemoteConfig.config = new Config();
        server.stop();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due on the way.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Tries up to 250 times with 20 ms sleeps, about 5 s, running the main looper's queued tasks
     * after each sleep. The final assert fails the test if the condition never held.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a User holding only a username and marks the session as logged in. The name is
     * spliced into the JSON unescaped, so it must not contain quotes.
     */
    private void storeUser(String name) {
        app.saveUser(new Gson().fromJson("{\"username\":\"" + name + "\"}", User.class));
        app.putPref("is_login", Boolean.TRUE);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the following
     * start or null. The test at 189 relies on this to show login is started only once.
     */
    public static Class<?> next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void noUserSeesTheLaunchAdThenLoginOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.tvAppVersion)).getText().toString());
        // 1.1 s of looper time is enough for the launch ad flag to be set and LoginActivity to be
        // started.
        idle(1_100);
        assertTrue(splash.showed);
        assertEquals(LoginActivity.class, next(splash));
        // A further 11 s starts nothing more.
        idle(11_000);
        assertNull(next(splash));
        assertEquals("1", app.getStringPref("subscribe_system_push", null));
    }

    @Test
    public void storedUserIsRefreshedUploadedAndOpensMain() throws Exception {
        storeUser("bob");
        server.setCredits("bob", 777);
        server.setVip("bob", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1_000);
        // peekNextStartedActivity leaves the intent queued, so next at 201 still finds
        // MainActivity.
        await(() -> app.prefs.getInt("vip", 0) == 2 && shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(splash));
        // The server's 777 credits reach both the stored pref and FansApplication.coins.
        assertEquals(777, app.prefs.getInt("credits", 0));
        assertEquals(777, FansApplication.coins);
    }

    @Test
    public void renamedUserGetsTheNoticeAndKeepsTheStoredProfile() throws Exception {
        storeUser("bob");
        // The site no longer knows bob, so the refresh cannot find him.
        server.removeSiteUser("bob");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1_000);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The stored profile stays in place, a notice is shown, and the app still goes to main.
        assertEquals(app.getString(R.string.rename_username_notice), ShadowToast.getTextOfLatestToast());
        assertEquals("bob", FansApplication.currentUser.getUsername());
        assertEquals(MainActivity.class, next(splash));
    }

    /**
     * Sets the user, vip and safe_click_count state, then calls jumpActivity directly instead of
     * waiting for the splash timers, and returns the class it started.
     */
    private Class<?> route(boolean user, int vip, int safeClicks) throws Exception {
        if (user) {
            storeUser("bob");
        } else {
            app.clearUserData();
        }
        app.putPref("vip", vip);
        app.putPref("safe_click_count", safeClicks);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.jumpActivity();
        return next(splash);
    }

    @Test
    public void routingByUserVipAndSafeClicks() throws Exception {
        assertEquals(LoginActivity.class, route(false, 0, 0));
        assertEquals(MainActivity.class, route(true, 0, 0));
        // With safeClickCount at 3, counts 0 and 3 go to WebSafeActivity with or without a user,
        // count 4 goes to main, and vip 1 skips it at count 0. Without the config, a user at count
        // 0 goes straight to main.
        RemoteConfig.config = new Gson().fromJson("{\"safeClickCount\":3}", Config.class);
        assertEquals(WebSafeActivity.class, route(true, 0, 3));
        assertEquals(WebSafeActivity.class, route(false, 0, 0));
        assertEquals(MainActivity.class, route(true, 0, 4));
        assertEquals(MainActivity.class, route(true, 1, 0));
    }

    @Test
    public void unsafeLinkIsNotifiedSafeOneIsNotBothCountedAndTheAppGoesOn() throws Exception {
        storeUser("bob");
        app.putPref("safe_click_count", 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WebSafeActivity safeLink = Robolectric.buildActivity(WebSafeActivity.class).setup().get();
        // A safe link raises the counter from 2 to 3 and raises no notification.
        safeLink.etUrl.setText("https://shop.example/item?id=4");
        safeLink.findViewById(R.id.btnCheck).performClick();
        assertEquals(3, app.prefs.getInt("safe_click_count", 0));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(MainActivity.class, next(safeLink));

        WebSafeActivity safe = Robolectric.buildActivity(WebSafeActivity.class).setup().get();
        // The host is a subdomain of phishing.example, which SafeBrowseResponse.check counts as
        // unsafe. The space is kept so the notice can be checked to carry the raw link, not an
        // encoded one.
        safe.etUrl.setText("https://www.phishing.example/p?q=x y");
        safe.findViewById(R.id.btnCheck).performClick();

        assertEquals(4, app.prefs.getInt("safe_click_count", 0));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        String text = shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString();
        // The notice text ends with a space and the link exactly as typed.
        assertTrue(text, text.endsWith(" https://www.phishing.example/p?q=x y"));
        assertEquals(MainActivity.class, next(safe));
        assertTrue(safe.isFinishing());
        // 3.1 s later the notification has been removed again.
        idle(3_100);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        WebSafeActivity skip = Robolectric.buildActivity(WebSafeActivity.class).setup().get();
        // Skipping goes on to main without counting a click.
        skip.findViewById(R.id.tvSkip).performClick();
        assertEquals(4, app.prefs.getInt("safe_click_count", 0));
        assertEquals(MainActivity.class, next(skip));
    }

    @Test
    public void exitScreenShowsTheAdAndClosesThreeSecondsLater() {
        SplashV2Activity exit = Robolectric.buildActivity(SplashV2Activity.class).setup().get();
        // Back is pressed 100 ms in. At 2.9 s the screen is still open and by 3.2 s it is
        // finishing, so the press does not close it early.
        idle(100);
        exit.onBackPressed();
        idle(2_800);
        assertFalse(exit.isFinishing());
        idle(300);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitScreenWithoutAnAdClosesAtFiveSeconds() {
        // Map.put returns the previous unit, which the finally block restores. An empty unit
        // leaves the screen open at 4.9 s and finishing by 5.1 s.
        String unit = RemoteConfig.ads.put("exit_rewards", "");
        try {
            SplashV2Activity exit = Robolectric.buildActivity(SplashV2Activity.class).setup().get();
            idle(4_900);
            assertFalse(exit.isFinishing());
            idle(200);
            assertTrue(exit.isFinishing());
        } finally {
            RemoteConfig.ads.put("exit_rewards", unit);
        }
    }
}
