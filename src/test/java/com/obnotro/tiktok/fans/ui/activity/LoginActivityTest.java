/*
 * Robolectric tests of sign-in, logout, web sign-in and the follow look-up view model against a
 * local FansServer. They click the real views, then use SplashActivityTest's await to poll until a
 * toast, dialog, finish or stored preference shows the background work has landed. They read the
 * class of the started activity through its next.
 */
package com.obnotro.tiktok.fans.ui.activity;

import static com.obnotro.tiktok.fans.ui.splash.SplashActivityTest.await;
import static com.obnotro.tiktok.fans.ui.splash.SplashActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.config.Config;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.ui.splash.SplashV2Activity;
import com.tiktok.followers.likes.mania.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import server.FansServer;

/** Sign-in (checks, lookup chain, profile, register, GDPR, exit), logout, web sign-in, follow look-ups. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private FansServer server;
    private FansApplication app;
    /** The config fetch fills RemoteConfig's statics, which outlive the test: put them back. */
    private final Map<Field, Object> saved = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // getFields sees only public fields. Those that are static and not final are the ones a
        // fetch or a test can change, so their values are captured before anything runs.
        for (Field f : RemoteConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                saved.put(f, f.get(null));
            }
        }
        server = FansServer.start(0);
        app = FansApplication.instance;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    /** A login screen whose config fetch has landed. */
    private LoginActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // login() returns only after config_json has been stored, which marks the config fetch as
        // finished.
        await(() -> app.getStringPref("config_json", null) != null);
        return login;
    }

    private void signIn(LoginActivity login, String name) {
        login.etUsername.setText(name);
        // Clicking the real sign-in view runs the same checks and look-ups a tap would.
        login.findViewById(R.id.ivSignin).performClick();
    }

    @Test
    public void configFetchIsKeptForTheNextStart() throws Exception {
        login();
        // a new start: defaults in memory, then the application loads what was stored
        RemoteConfig.config = new Config();
        app.onCreate();
        // The assertion expects 600 to come from the config stored by the earlier fetch and
        // reloaded by onCreate.
        assertEquals(600, RemoteConfig.config.getPromoteInterval());
    }

    @Test
    public void shortOrEmptyNamesAreRefusedWithoutALookup() throws Exception {
        LoginActivity login = login();
        // A name of only spaces counts as empty. " abc " is refused with the name-error text, and
        // neither name reaches a look-up.
        signIn(login, "  ");
        assertEquals(app.getString(R.string.login_user_empty), ShadowToast.getTextOfLatestToast());
        signIn(login, " abc ");
        assertEquals(app.getString(R.string.login_user_error), ShadowToast.getTextOfLatestToast());
        // A stepLiveData that never received a value shows that no look-up step began.
        assertNull(login.loginViewModel.stepLiveData.getValue());
    }

    @Test
    public void foundUserIsShownAndContinueRegistersAndOpensMain() throws Exception {
        LoginActivity login = login();
        signIn(login, "alice");
        // The found user appears in a dialog; Cancel closes it without registering.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("alice", ((TextView) dialog.findViewById(R.id.tvUserName)).getText().toString());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());

        signIn(login, "alice");
        // Waiting for a dialog other than the cancelled one makes sure the second search opened a
        // fresh dialog.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        await(() -> login.isFinishing());
        assertEquals(MainActivity.class, next(login));
        // Continue leaves the session in prefs: the login flag, the saved user, the server's
        // account id and the 100 starting credits.
        assertTrue(app.prefs.getBoolean("is_login", false));
        assertEquals("alice", app.loadUser().getUsername());
        assertEquals(server.account("alice"), app.prefs.getInt("userid", 0));
        assertEquals(100, app.prefs.getInt("credits", 0));
    }

    @Test
    public void lookupChainFollowsTheConfiguredWaysAndEndsInAnError() throws Exception {
        LoginActivity login = login();
        // each attempt takes the next entry: backend (2), site profile (1), private profile (3)
        RemoteConfig.login = Arrays.asList("2", "1", "3");
        signIn(login, "nobody");
        await(() -> app.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        // Joining the server's request log lets the index order prove that the look-ups ran in the
        // configured order.
        String log = String.join("\n", server.requests());
        int backend = log.indexOf("/api/getTikUser");
        int site = log.indexOf("/api/user/detail");
        // indexOf gives -1 for a missing path, so backend >= 0 and the strict chain together also
        // require the later two paths to be present.
        assertTrue(backend >= 0 && backend < site && site < log.indexOf("/app/user"));
        assertEquals(1, login.loginViewModel.errorState);

        // With only the backend way configured, carol's look-up reaches the profile dialog.
        RemoteConfig.login = Arrays.asList("2");
        signIn(login, "carol");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // An entry that is none of 1, 2 or 3 ends at the error toast. ShadowToast.reset runs first
        // so the await cannot match the earlier error toast.
        RemoteConfig.login = Arrays.asList("9");
        ShadowToast.reset();
        signIn(login, "carol");
        await(() -> app.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gdprChoiceIsStoredAndBackTwiceOpensTheExitScreen() throws Exception {
        server.stop(); // no config fetch to replace this one
        // A config with enableGDPR true makes the login screen open the privacy dialog during
        // setup.
        RemoteConfig.config = new Gson().fromJson("{\"enableGDPR\":true}", Config.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Declining stores "2" under showed_gdpr; accepting stores "1" further down.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivNegativeButton).performClick();
        assertEquals("2", app.getStringPref("showed_gdpr", null));
        // showGdprDialog reopens the dialog so that the other choice can overwrite the stored
        // value.
        login.showGdprDialog();
        login.privacyDialog.findViewById(R.id.ivPositiveButton).performClick();
        assertEquals("1", app.getStringPref("showed_gdpr", null));

        // The first back press only warns with a toast. The second press, with no delay between
        // them, starts SplashV2Activity and finishes the screen.
        login.onBackPressed();
        assertEquals(app.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertEquals(SplashV2Activity.class, next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToLogin() throws Exception {
        app.saveUser(new Gson().fromJson("{\"username\":\"alice\",\"fans\":12}", User.class));
        app.putPref("is_login", Boolean.TRUE);
        // Logout shows the saved user's name before anything is clicked.
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        assertEquals("alice", ((TextView) logout.findViewById(R.id.tvUserName)).getText().toString());
        logout.findViewById(R.id.tvLogout).performClick();
        assertEquals(LoginActivity.class, next(logout));
        assertNull(app.loadUser());
        assertFalse(app.prefs.getBoolean("is_login", false));
    }

    @Test
    public void webSignInKeepsTheSiteCookieOrSaysItWasRefused() throws Exception {
        MyLoginActivity web = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        // The site refuses nobody, so the screen shows the refused toast and stores no login_type.
        web.etUsername.setText("nobody");
        web.findViewById(R.id.ivSignin).performClick();
        await(() -> app.getString(R.string.weblogin_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.getStringPref("login_type", null));

        web.etUsername.setText("alice");
        web.findViewById(R.id.ivSignin).performClick();
        // A successful web sign-in finishes the screen and stores login_type web and a cookie
        // string that starts with sessionid=.
        await(() -> web.isFinishing());
        assertEquals("web", app.getStringPref("login_type", null));
        assertTrue(app.getStringPref("t_Cookies", "").startsWith("sessionid="));
    }

    @Test
    public void followLookupsPostTheSiteProfile() throws Exception {
        GetUserViewModel model = new GetUserViewModel();
        // followWithWeb looks up the given name and posts a Result whose data is that user's
        // profile.
        model.followWithWeb("carol");
        await(() -> model.resultLiveData.getValue() != null);
        assertEquals("carol", ((User) model.resultLiveData.getValue().getData()).getUsername());
        // followWithApi takes no name and looks up the current user set here.
        app.setCurrentUser(new Gson().fromJson("{\"username\":\"bob\"}", User.class));
        model.followWithApi();
        // The await waits for bob specifically, since resultLiveData still holds carol's answer
        // from before.
        await(() -> model.resultLiveData.getValue().getData() != null
                && "bob".equals(((User) model.resultLiveData.getValue().getData()).getUsername()));
        server.removeSiteUser("dave");
        model.followWithPrivate("dave");
        await(() -> model.resultLiveData.getValue().getCode() == 1101);
    }
}
