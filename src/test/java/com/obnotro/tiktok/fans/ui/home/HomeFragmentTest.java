/*
 * Robolectric tests cover HomeFragment, the tab that shows one promoted media at a time. Each test
 * registers alice on a fresh FansServer, opens MainActivity and waits for the first media. It then
 * drives the do and skip buttons, the return-from-site callback and the fragment's view models.
 * Results are read from the server's balance and request log, FansApplication.coins and the
 * dialogs shown, and tearDown resets the RemoteConfig fields the tests change. idleFor advances
 * main-looper time, and waitFor polls real time for work done on other threads.
 */
package com.obnotro.tiktok.fans.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.LogoutActivity;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.ActionResult;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.tiktok.followers.likes.mania.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import g.a.a.a.BillingStandIn;
import server.FansServer;

/** Earning coins on Home against the replacement server, then the rules the job rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
  private FansServer server;
  private MainActivity main;
  private HomeFragment home;

  @Before
  public void setUp() throws Exception {
    server = FansServer.start(0);
    // alice signs up as Login does: backend account, then her site profile
    CountDownLatch done = new CountDownLatch(2);
    // The latch counts two answers, one per request, and each callback counts down on success or
    // failure; the assert fails the setup if either is silent for 5 s.
    User[] user = new User[1];
    FansApiService.registerUser(Collections.singletonMap("username", "alice"),
        new ApiService.ApiCallback() {
          public void onFailure(Exception e) { done.countDown(); }
          public void onSuccess(Object r) { done.countDown(); }
          public Class getResponseClass() { return GetUseResponse.class; }
        });
    ApiService.getUserByWebApi("alice", new ApiService.RawCallback() {
      public void onError(Exception e) { done.countDown(); }
      public void onResponse(Object r) {
        user[0] = (User) ((Result) r).getData();
        done.countDown();
      }
    });
    assertTrue(done.await(5, TimeUnit.SECONDS));
    FansApplication app = FansApplication.instance;
    // Profile, current user, backend account id and the server's balance are set by hand, so Home
    // starts as alice with 100 coins, the figure the tests build on.
    app.saveUser(user[0]);
    FansApplication.currentUser = user[0];
    FansApplication.userId = server.account("alice");
    app.setCoins(server.credits("alice"));
    // a fresh one: a post that an earlier test left in flight would have been dropped with that
    // test's main looper, and a LiveData whose post was dropped never delivers again
    UserLifecycle.instance = new UserLifecycle();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
    // The tests all start from a shown media, so setup waits for the first one.
    waitFor(() -> home.media != null);
  }

  @After
  public void tearDown() {
    // Resets the static fields several tests assign to fixed values, so one test's settings do not
    // carry into the next.
    RemoteConfig.video = Arrays.asList("1", "2", "3");
    RemoteConfig.countDownWeight = new int[]{25, 50, 70, 80, 100};
    RemoteConfig.homeInterPostion = new ArrayList<>();
    server.stop();
  }

  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /**
   * Polls up to 100 times at 50 ms (about 5 s) and, unlike PromoteTest's idleUntil, fails the test
   * when the condition never holds.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** The do-button opens the media's link; the user comes back from the site 3 s later. */
  private Media doAndReturn(Runnable onSite) throws InterruptedException {
    // The button must disable at once, and the started intent's data must be the media's tid. The
    // 300 ms of real time pass before onSite acts on the server, e.g. a like, a follow or nothing.
    Media media = home.media;
    home.doButton.performClick();
    assertFalse(home.doButton.isEnabled());
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(media.getTid(), open.getDataString());
    Thread.sleep(300);
    onSite.run();
    home.onActivityResult(1, 0, null);
    idleFor(3000);
    return media;
  }

  private static boolean alertShown(String message) {
    // Searches every dialog shown so far, not just the latest, for a showing AlertDialog with
    // exactly this message.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      TextView text = d.findViewById(android.R.id.message);
      if (d instanceof AlertDialog && d.isShowing() && message.equals(text.getText().toString())) {
        return true;
      }
    }
    return false;
  }

  private long requests(String what) {
    // Counts exact log entries such as "api POST /api/feedback".
    return server.requests().stream().filter(what::equals).count();
  }

  @Test
  public void aRealLikeOrFollowEarnsCoinsAndCountsUp() throws Exception {
    assertEquals("@bob", home.promoteUserName.getText().toString());
    // bob's video pays 2 for a like, so alice goes from 100 to 102; carol's profile pays 4 for a
    // follow, making 106.
    assertEquals(main.getString(R.string.home_like, 2), home.tvButton.getText().toString());
    Media video = doAndReturn(() -> server.like("alice", home.media.getItemId()));
    waitFor(() -> home.media != null && home.media != video);
    assertEquals(102, server.credits("alice"));
    assertEquals(102, FansApplication.coins);
    // The coin text is checked only after 1.5 s of looper time has run.
    idleFor(1500);
    assertEquals("102", home.tvCoins.getText().toString());

    // next: carol's profile, checked through the user chain
    assertEquals("@carol", home.promoteUserName.getText().toString());
    assertEquals(main.getString(R.string.home_follow, 4), home.tvButton.getText().toString());
    doAndReturn(() -> server.follow("alice", "carol"));
    waitFor(() -> server.credits("alice") == 106 && FansApplication.coins == 106
        && Integer.valueOf(106).equals(UserLifecycle.instance.statusLiveData.getValue()));
    idleFor(1500);
    assertEquals("106", home.tvCoins.getText().toString());
    assertFalse(alertShown(main.getString(R.string.home_likes_failed)));
    assertFalse(alertShown(main.getString(R.string.home_follow_failed)));
  }

  @Test
  public void noLikeIsInvalidAndShowsTheError() throws Exception {
    // Coming back without liking: the failure alert shows, feedback is still sent once, the
    // balance stays 100, and carol's profile comes next.
    doAndReturn(() -> { });
    waitFor(() -> alertShown(main.getString(R.string.home_likes_failed)));
    waitFor(() -> requests("api POST /api/feedback") == 1);
    assertEquals(100, server.credits("alice"));
    assertEquals(100, FansApplication.coins);
    waitFor(() -> "@carol".equals(home.promoteUserName.getText().toString()));
  }

  @Test
  public void aLikeWhoseFeedbackIsRefusedStillMovesOn() throws Exception {
    Media shown = home.media;
    // an account the backend does not know: an error answer without a balance
    FansApplication.userId = 999_999;
    FansApplication.currentUser = new Gson().fromJson("{\"username\":\"ghost\"}", User.class);
    // Called directly as if the like succeeded; even when the backend refuses, Home must move to
    // another media.
    home.feedback(shown, ActionResult.SUCCESS, "media");
    waitFor(() -> requests("api POST /api/feedback") == 1);
    waitFor(() -> home.media != null && home.media != shown);
  }

  @Test
  public void videoChainGoesInConfigOrderAndResetsWhenAllFail() throws Exception {
    // Only sources 2 and 3 are tried, in that order.
    RemoteConfig.video = Arrays.asList("2", "3");
    server.removeSiteUser("bob"); // bob's video is gone: every video source answers 1101
    Media video = doAndReturn(() -> { });
    waitFor(() -> requests("api POST /api/feedback") == 1);
    List<String> log = server.requests();
    // In the log the site page read comes before getTikVideo, and that comes before the feedback.
    int page = log.lastIndexOf("site GET /api/video");
    assertTrue(page >= 0 && page < log.lastIndexOf("api POST /api/getTikVideo"));
    assertTrue(log.lastIndexOf("api POST /api/getTikVideo") < log.indexOf("api POST /api/feedback"));
    // After both sources fail, currentStep is back at 1 and the failure alert follows.
    assertEquals(1, home.videoViewModel.currentStep);
    waitFor(() -> alertShown(main.getString(R.string.home_likes_failed)));

    // with source 1 first, the user's digg count decides and the chain stops there
    RemoteConfig.video = Arrays.asList("1", "2");
    // The page-read count is taken before the same video is posted again, so only reads from this
    // second run are counted.
    long pageReads = requests("site GET /api/video");
    home.homeViewModel.mediaLiveData.setValue(video);
    idleFor(3000);
    doAndReturn(() -> { });
    waitFor(() -> requests("api POST /api/feedback") == 2);
    assertEquals(2, home.videoViewModel.currentStep);
    assertEquals(pageReads + 1, requests("site GET /api/video")); // only the refresh before the jump
  }

  @Test
  public void skipMovesOnAndKeepsTheButtonsFrozen() throws Exception {
    RemoteConfig.homeInterPostion = Arrays.asList("1", "2");
    // After a skip both buttons stay disabled past 2 s of looper time and are enabled again by 3.5
    // s.
    home.skipButton.performClick();
    assertFalse(home.skipButton.isEnabled());
    waitFor(() -> "@carol".equals(home.promoteUserName.getText().toString()));
    idleFor(2000);
    assertFalse(home.doButton.isEnabled());
    idleFor(1500);
    assertTrue(home.doButton.isEnabled());
    assertTrue(home.skipButton.isEnabled());
    waitFor(() -> requests("api POST /api/feedback") == 1);
    // the second skip shows the interstitial and the rewarded ad (positions "2")
    home.skipButton.performClick();
    idleFor(100);
    assertTrue(logged("event ad_inter_imp"));
    assertTrue(logged("event ad_rewards_skip"));
  }

  private static boolean logged(String event) {
    // Events are found in the log lines Robolectric captured under the FirebaseAnalytics tag.
    return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith(event));
  }

  @Test
  public void avatarOpensLogoutAndCoinsOpenTheStore() {
    home.getView().findViewById(R.id.avatarImageView).performClick();
    assertEquals(LogoutActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    home.tvCoins.performClick();
    // Tapping the coin count switches MainActivity to tab 3.
    assertEquals(3, main.tabLayout.getSelectedTabPosition());
  }

  /** The server locks after one action: a skip, then the page that carries the lock. */
  private void lockAfterASkip() throws InterruptedException {
    // 600 s of lock after one action; the lock text shows it as "10 Minutes".
    server.setLock(1, 600);
    home.skipButton.performClick();
    waitFor(() -> requests("api POST /api/feedback") == 1);
    // pageLiveData is set by hand to load the page that carries the lock.
    home.homeViewModel.pageLiveData.setValue(1);
    waitFor(() -> home.ivLockView.getVisibility() == View.VISIBLE);
  }

  @Test
  public void lockStartsWhenTheServerSaysAndEndsWithAFreshPage() throws Exception {
    lockAfterASkip();
    assertEquals(View.INVISIBLE, home.mainView.getVisibility());
    assertEquals("10 Minutes", home.tvLockText.getText().toString());
    List<Media> held = home.homeViewModel.mediaListLiveData.getValue();
    // The server clock moves 601 s so the lock has expired there, while 600 s of looper time runs
    // the fragment's own countdown.
    server.advance(601_000);
    idleFor(600_000);
    assertEquals(View.INVISIBLE, home.ivLockView.getVisibility());
    assertEquals(View.VISIBLE, home.mainView.getVisibility());
    // the fresh page that the lock's end asks for replaces the held list (page 0 only appends to it)
    waitFor(() -> home.homeViewModel.mediaListLiveData.getValue() != held);
  }

  @Test
  public void aPageThatFailsAfterALockLeavesNoSpinner() throws Exception {
    lockAfterASkip();
    // With the server stopped, the page asked for at the lock's end fails, and the spinner must
    // still end INVISIBLE.
    server.stop();
    idleFor(600_000);
    waitFor(() -> home.progressBar.getVisibility() == View.INVISIBLE);
  }

  @Test
  public void checkInDialogMarksDaysAndChecksIn() throws Exception {
    // a new user can check in: the dialog opens on its own, the button checks in and closes it
    waitFor(() -> home.checkinDialog != null && home.checkinDialog.isShowing());
    // Images are compared by the resource id each drawable was created from.
    assertEquals(R.drawable.checkin, imageOf(home.ivCheckButton));
    home.ivCheckButton.performClick();
    waitFor(() -> !home.checkinDialog.isShowing());
    // alice's 100 plus 10 for checking in.
    assertEquals(110, server.credits("alice"));
    assertEquals(110, FansApplication.coins);

    int[][] cases = {{3, R.drawable.nocheckin_30}, {1, R.drawable.nocheckin_60}, {9, R.drawable.nocheckin_suprise}};
    for (int[] c : cases) {
      // With check-in not allowed, the button shows a not-yet image for the day count and stays
      // disabled.
      home.checkin = false;
      home.checkedDays = c[0];
      home.showCheckinDialog();
      View view = home.checkinDialog.getWindow().getDecorView();
      // Days 1 to min(days, 7) are selected, with day 3 and day 7 using their own images; 9
      // checked days marks all seven.
      for (int day = 1; day <= Math.min(c[0], 7); day++) {
        int want = day == 3 ? R.drawable.day3_selected : day == 7 ? R.drawable.day7_selected : R.drawable.day_selected;
        assertEquals(want, imageOf(view.findViewWithTag("ivDay" + day)));
      }
      assertEquals(c[1], imageOf(home.ivCheckButton));
      assertFalse(home.ivCheckButton.isEnabled());
      home.checkinDialog.dismiss();
    }
  }

  @Test
  public void anUpgradeTheServerAsksForShowsTheUpgradeDialog() throws Exception {
    assertFalse(alertShown("Please update the app to go on."));
    // An upgrade pointing at the site's /app path makes the next MainActivity show the update
    // alert.
    server.setUpgrade(server.siteUrl() + "/app");
    Robolectric.buildActivity(MainActivity.class).setup();
    waitFor(() -> alertShown("Please update the app to go on."));
  }

  @Test
  public void aBoughtCardClosesItsDialog() throws Exception {
    BillingStandIn.reset();
    home.showOnceBuyDialog(false);
    // Read before buying so the expected balance is 100 plus the card's credits.
    int credits = Integer.parseInt(home.cardItem.credits);
    BillingStandIn.approveNextPurchase();
    home.cardDialog.findViewById(R.id.ivDiscount).performClick();
    waitFor(() -> !home.cardDialog.isShowing());
    assertEquals(100 + credits, server.credits("alice"));
  }

  private static int imageOf(View view) {
    return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void everyFifthSuccessAlternatesAdAndOnceBuyCard() throws Exception {
    Object adBefore = home.rewardedLikeFollowAd;
    // Counts 4 and 9 make the next success the 5th and the 10th: the 5th shows the rewarded ad and
    // the 10th the once-buy card.
    home.successCount = 4;
    home.feedback(home.media, ActionResult.SUCCESS, "media");
    idleFor(100);
    assertNotSame(adBefore, home.rewardedLikeFollowAd); // shown and closed: the next one loads
    assertTrue(home.cardDialog == null || !home.cardDialog.isShowing());

    home.successCount = 9;
    home.feedback(home.media, ActionResult.SUCCESS, "media");
    idleFor(100);
    assertTrue(home.cardDialog.isShowing());
    assertEquals(View.VISIBLE, home.cardDialog.findViewById(R.id.tvTime).getVisibility());
    // The card closes after its window of getCardWindow() seconds; 1 s is added to pass the end.
    idleFor(RemoteConfig.config.getCardWindow() * 1000L + 1000);
    assertFalse(home.cardDialog.isShowing());

    // Weights that leave only one index possible make the pick fixed: {0, 100} gives 1 and {100,
    // 100} gives 0.
    RemoteConfig.countDownWeight = new int[]{0, 100};
    assertEquals(1, home.getRandByWeight());
    RemoteConfig.countDownWeight = new int[]{100, 100};
    assertEquals(0, home.getRandByWeight());
  }
}
