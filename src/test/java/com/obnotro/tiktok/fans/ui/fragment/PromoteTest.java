/*
 * Robolectric tests cover two screens: the likes packs in PromoteActivity and the followers packs
 * in FollowFragment. Each test runs against its own FansServer, signs a user in through the site
 * lookup, and reads credits, the request log and the home queue back from that server. Credit
 * packs are tapped to charge coins and publish, and paid packs must only open PayActivity with
 * their extras. BillingStandIn delivers a purchase that ends in a dialog. The failure paths are an
 * unreachable site, a removed user, too few coins and a private account, and a last test fixes how
 * buildItems interleaves credit and paid packs.
 */
package com.obnotro.tiktok.fans.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.config.FansConfig;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.GetMediaResponse;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.ui.activity.PromoteActivity;
import com.obnotro.tiktok.fans.ui.follower.FollowFragment;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.tiktok.followers.likes.mania.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import g.a.a.a.BillingStandIn;
import server.FansServer;

/** Likes (PromoteActivity) and Followers (FollowFragment) packs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PromoteTest {
    private FansServer server;
    /**
     * Captured when JUnit creates the instance for a test and put back in tearDown, since some
     * tests replace the static list.
     */
    private final List<String> pay = RemoteConfig.pay;

    @Before
    public void setUp() throws Exception {
        // fresh, as in HomeFragmentTest: an earlier test's dropped post would silence its LiveData
        UserLifecycle.instance = new UserLifecycle();
        server = FansServer.start(0);
    }

    @After
    public void tearDown() {
        RemoteConfig.pay = pay;
        server.stop();
    }

    /**
     * Polls up to 250 times at 20 ms (about 5 s), running main-looper work after each sleep so
     * callbacks from network threads are delivered. It never fails on timeout, leaving that to the
     * asserts that follow, and idles once more at the end.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs name in as the app does: the site profile (with videos), backend id and coins. */
    private User login(String name, int coins) throws Exception {
        // Both callbacks release the latch, so after an error or a 5 s timeout result stays empty
        // and the next dereference fails the test.
        AtomicReference<Result<User>> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ApiService.getUserByPrivateApi(name, new ApiService.RawCallback() {
            public void onError(Exception e) { done.countDown(); }
            public void onResponse(Object data) { result.set((Result<User>) data); done.countDown(); }
        });
        done.await(5, TimeUnit.SECONDS);
        // Profile, backend account id and coins are set by hand, giving later screens a signed-in
        // user without going through a login screen.
        FansApplication.instance.saveUser(result.get().getData());
        FansApplication.userId = server.account(name);
        FansApplication.instance.setCoins(coins);
        return result.get().getData();
    }

    private PromoteActivity promote(Media media) {
        Intent intent = new Intent(FansApplication.instance, PromoteActivity.class).putExtra("media", media);
        PromoteActivity activity = Robolectric.buildActivity(PromoteActivity.class, intent).setup().get();
        // Idled so work posted during setup has run before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private FollowFragment followers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The followers screen is tab 2; the looper is idled so its fragment is attached under tag
        // "tab2" before the lookup.
        main.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        return (FollowFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
    }

    private static void tap(Fragment list, int position) {
        RecyclerView view = (RecyclerView) list.getView();
        // A RecyclerView outside a window has no size; measuring and laying it out at 1080 by 4000
        // creates view holders, so a position can be clicked.
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity, String iapBuy, String productId) {
        // Takes the next started intent off the shadow's queue, so each call consumes exactly one
        // start and checks it targets PayActivity with the given buy type and product.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(iapBuy, intent.getStringExtra("iapBuy"));
        assertEquals(productId, intent.getStringExtra("productId"));
        return intent;
    }

    private boolean published() {
        // True once any request ending in /api/publish reached the server; tests use its absence
        // to show that paid packs, missing coins and private accounts publish nothing.
        return server.requests().stream().anyMatch(r -> r.endsWith("/api/publish"));
    }

    private AlertDialog dialog(String title) {
        // Reads the title through appcompat's alertTitle view, then returns the dialog so a test
        // can press its buttons or dismiss it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void likesForCoinsChargesAndQueuesThePromotion() throws Exception {
        int before = server.credits("bob");
        login("bob", before);
        // Cleared before MainActivity is built so the video tab starts without a cached list.
        FansApplication.videoList = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(1);
        VideoFragment strip = (VideoFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        // Tapping item 0 and then item 1 leaves only item 1 selected: a tap moves the selection
        // rather than adding to it.
        idleUntil(() -> strip.adapter.getItemCount() > 1);
        tap(strip, 0);
        tap(strip, 1);
        assertFalse(FansApplication.videoList.get(0).isSelected());
        assertTrue(FansApplication.videoList.get(1).isSelected());
        // The media extra of the next started activity is the chosen video; the test builds
        // PromoteActivity with it and checks it is item 1's.
        Media video = (Media) shadowOf(main).getNextStartedActivity().getSerializableExtra("media");
        PromoteActivity screen = promote(video);
        GetLikesFragment likes = screen.likesFragment;
        assertEquals(FansApplication.videoList.get(1).getItemId(), likes.selectedMedia.getItemId());
        tap(likes, 0);
        // Waits for both the charge on the server and the cleared progress dialog; the new balance
        // must then be the old one minus the first pack's credits.
        idleUntil(() -> server.credits("bob") != before && likes.progressDialog == null);
        int left = before - likes.adapter.items.get(0).getCredits();
        assertEquals(left, server.credits("bob"));
        assertNull(likes.progressDialog);
        // the balance the publish answer carries reaches the screen and the next coin check
        assertEquals(left, FansApplication.coins);
        assertEquals(String.valueOf(left), screen.tvCoins.getText().toString());

        // carol's queue lists other users' promotions, so bob's video must appear there as queued.
        login("carol", 0);
        assertTrue(queueOf().contains("\"itemId\":\"" + video.getItemId() + "\""));
    }

    /** The signed-in user's Home queue (other users' promotions), as JSON. */
    private String queueOf() throws Exception {
        // Same latch pattern as login, with an empty parameter map. The data is re-serialized with
        // Gson so tests can search it as text; after a failure or timeout it serializes as "null"
        // and every search fails.
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        FansApiService.getMedia(new HashMap<>(), new ApiService.ApiCallback() {
            public void onFailure(Exception e) { done.countDown(); }
            public void onSuccess(Object r) { result.set(((Result) r).getData()); done.countDown(); }
            public Class getResponseClass() { return GetMediaResponse.class; }
        });
        done.await(5, TimeUnit.SECONDS);
        return new Gson().toJson(result.get());
    }

    @Test
    public void followersForCoinsChargesAndQueuesTheProfile() throws Exception {
        int before = server.credits("bob");
        login("bob", before);
        FollowFragment follow = followers();
        GetFollowersFragment packs = follow.getFollowFragment;
        // Both pack lists report to the FollowFragment that holds them.
        assertSame(follow, packs.listener);
        assertSame(follow, follow.getFollowersAndCreditsFragment.listener);
        tap(packs, 0);
        idleUntil(() -> server.credits("bob") != before && packs.progressDialog == null);
        assertEquals(before - packs.adapter.items.get(0).getCredits(), server.credits("bob"));
        login("carol", 0);
        // Needs one object with action 2 followed, inside the same braces, by username bob: a
        // followers promotion for bob's profile.
        assertTrue(queueOf().matches(".*\"action\":2,[^}]*\"username\":\"bob\".*"));
    }

    @Test
    public void paidPacksOpenPayActivityWithTheirExtras() throws Exception {
        RemoteConfig.pay = Arrays.asList("GPay", "PayPal");
        Media video = login("bob", 0).getVideos().get(0);
        PromoteActivity promote = promote(video);
        // Item 1 of the likes list is the paid likes_100 pack. Tapping it opens PayActivity and
        // also saves the video in buy_promote for the purchase to use.
        tap(promote.likesFragment, 1);
        Intent like = started(promote, "like", "likes_100_1.0.0");
        assertEquals(video.getItemId(), ((Media) like.getSerializableExtra("media")).getItemId());
        assertTrue(FansApplication.instance.getStringPref("buy_promote", "").contains("\"itemId\":\"" + video.getItemId()));
        tap(promote.likesAndFollowFragment, 0);
        // The likes-and-follow pack also hands over its ProductItem.
        assertNotNull(started(promote, "likeFollow", "likes_follow_100_1.0.0").getSerializableExtra("productItem"));

        FollowFragment follow = followers();
        tap(follow.getFollowFragment, 1);
        started(follow.getActivity(), "follow", "followers_100_1.0.0");
        tap(follow.getFollowersAndCreditsFragment, 0);
        // The follow-credits pack passes its order as a "json" extra, with action 12 written as a
        // string.
        String json = started(follow.getActivity(), "followCredits", "follow_credits_week_1.0.0").getStringExtra("json");
        assertTrue(json.contains("\"action\":\"12\""));
        assertFalse(published());
    }

    @Test
    public void aLikesPurchaseEndsInTheSuccessDialog() throws Exception {
        Media video = login("bob", 0).getVideos().get(0);
        PromoteActivity promote = promote(video);
        // The profile id follows the like format 1_100_user_uid_itemId, and the account id is the
        // backend id plus a suffix. The purchase arrives while PromoteActivity is open and is
        // handled there without a pay screen.
        BillingStandIn.simulatePurchase("likes_100_1.0.0", FansApplication.userId + "_a_d",
                "1_100_bob_" + video.getUid() + "_" + video.getItemId());
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // After the dialog is confirmed, local coins equal the server's and no order is left in
        // prefs.
        dialog("Order placed").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(server.credits("bob"), FansApplication.coins);
        assertFalse(FansApplication.instance.prefs.contains("orders"));
    }

    @Test
    public void lookupChainFallsBackWhenTheSiteFailsAndStopsForAGoneName() throws Exception {
        int before = server.credits("bob");
        Media video = login("bob", before).getVideos().get(0);
        String site = FansConfig.SITE_SERVICE;
        // Nothing listens on port 1 of localhost, so the site lookup fails; the charge can then
        // only come through the fallback, which calls /api/getTikUser on the API server.
        FansConfig.SITE_SERVICE = "http://127.0.0.1:1";
        try {
            GetLikesFragment likes = promote(video).likesFragment;
            tap(likes, 0);
            idleUntil(() -> server.credits("bob") != before);
            assertEquals(before - likes.adapter.items.get(0).getCredits(), server.credits("bob"));
            assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/api/getTikUser")));
        } finally {
            // Restored in finally so a failed assert does not leave the unreachable URL for later
            // tests.
            FansConfig.SITE_SERVICE = site;
        }
        // With bob gone from the site the lookup chain stops: the rename notice toast shows, no
        // progress dialog stays, and the balance read before the tap is unchanged.
        server.removeSiteUser("bob");
        int left = server.credits("bob");
        GetLikesFragment gone = promote(video).likesFragment;
        String notice = gone.getString(R.string.rename_username_notice);
        tap(gone, 0);
        idleUntil(() -> notice.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notice, ShadowToast.getTextOfLatestToast());
        assertNull(gone.progressDialog);
        assertEquals(left, server.credits("bob"));
    }

    @Test
    public void notEnoughCoinsOffersTheRewardAds() throws Exception {
        Media video = login("bob", 0).getVideos().get(0);
        GetLikesFragment likes = promote(video).likesFragment;
        // Waits for a loaded ad so the dialog's positive button can show it; afterwards isLoaded
        // is false because that ad was used.
        idleUntil(() -> likes.rewardAd != null && likes.rewardAd.isLoaded());
        tap(likes, 0);
        dialog("Not enough coins").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(likes.rewardAd.isLoaded());

        GetFollowersFragment packs = followers().getFollowFragment;
        idleUntil(() -> packs.rewardAd != null);
        RewardedAd shown = packs.rewardAd;
        tap(packs, 0);
        dialog("Not enough coins").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // shown and closed: the used ad is loaded again
        assertNotSame(shown, packs.rewardAd);
        assertFalse(published());
    }

    @Test
    public void privateAccountsGetTheDialogAndPublishNothing() throws Exception {
        // dave's profile is private, and 1000 coins keep the not-enough-coins dialog out of the
        // way.
        Media video = login("dave", 1000).getVideos().get(0);
        PromoteActivity promote = promote(video);
        tap(promote.likesFragment, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        dialog("Private account");
        assertNull(promote.likesFragment.progressDialog);

        // A user parsed from only a username is passed straight to both onUserLoaded callbacks,
        // then the signed-in dave is passed. After idling, the newest dialog must be titled
        // Private account before it is dismissed.
        User open = new Gson().fromJson("{\"username\":\"dave\"}", User.class);
        GetLikesAndFollowFragment.onUserLoaded(promote.likesAndFollowFragment, open);

        FollowFragment follow = followers();
        follow.getFollowersAndCreditsFragment.onUserLoaded(open);
        follow.getFollowersAndCreditsFragment.onUserLoaded(FansApplication.currentUser);
        shadowOf(Looper.getMainLooper()).idle();
        dialog("Private account").dismiss();
        tap(follow.getFollowFragment, 0);
        // A dismissed dialog stays the latest until a new one appears, so the wait also requires
        // that it is showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        dialog("Private account");
        assertFalse(published());
    }

    @Test
    public void packsInterleaveTheirIdsAndOnlyOnceCreditPacksGo() {
        List<GetLikesItem> likes = RemoteConfig.getlikesConfig;
        List<GetLikesItem> follows = RemoteConfig.getFollowConfig;
        List<ProductItem> likeIaps = RemoteConfig.getIapLikesConfig;
        List<ProductItem> followIaps = RemoteConfig.getIapFollowConfig;
        try {
            // Credit packs a, b and c. The paid likes packs are put after each credit pack as
            // g101101, g101102 and so on, and the paid followers packs as f101101.
            RemoteConfig.getlikesConfig = creditPacks();
            RemoteConfig.getFollowConfig = creditPacks();
            assertEquals("[a, g101101, b, g101102, c]", ids(new GetLikesFragment().buildItems(false)));
            // With true, the type-1 pack a is dropped. The next assert shows it is removed from
            // RemoteConfig.getlikesConfig itself, while the followers config still holds it.
            assertEquals("[b, g101101, c, g101102]", ids(new GetLikesFragment().buildItems(true)));
            assertEquals("[b, c]", ids(RemoteConfig.getlikesConfig));
            assertEquals("[a, f101101, b, c]", ids(new GetFollowersFragment().buildItems(false)));
            assertEquals("[b, f101101, c]", ids(new GetFollowersFragment().buildItems(true)));

            // more paid packs than credit packs: the extra ones go to the end
            RemoteConfig.getlikesConfig = creditPacks().subList(1, 2);
            RemoteConfig.getFollowConfig = creditPacks().subList(1, 2);
            List<ProductItem> paid = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                paid.add(new ProductItem("p" + i, "pack_" + i, "0", "0.99", "", "", 0, 1, 100 * i));
            }
            RemoteConfig.getIapLikesConfig = paid;
            RemoteConfig.getIapFollowConfig = paid;
            // The generated ids are not the product ids p1 to p3.
            assertEquals("[b, g101101, g101102, g101103]", ids(new GetLikesFragment().buildItems(false)));
            assertEquals("[b, f101101, f101102, f101104]", ids(new GetFollowersFragment().buildItems(false)));
        } finally {
            RemoteConfig.getlikesConfig = likes;
            RemoteConfig.getFollowConfig = follows;
            RemoteConfig.getIapLikesConfig = likeIaps;
            RemoteConfig.getIapFollowConfig = followIaps;
        }
    }

    /**
     * Three packs with the same credits; only a gets type 1, which makes it the one
     * buildItems(true) leaves out.
     */
    private static List<GetLikesItem> creditPacks() {
        List<GetLikesItem> packs = new ArrayList<>();
        for (String id : new String[]{"a", "b", "c"}) {
            packs.add(new GetLikesItem(id, 10, 20, false));
        }
        packs.get(0).setType(1);
        return packs;
    }

    /**
     * Joins the ids in list order as List.toString does, e.g. "[b, c]".
     */
    private static String ids(List<GetLikesItem> items) {
        List<String> ids = new ArrayList<>();
        for (GetLikesItem item : items) {
            ids.add(item.getId());
        }
        return ids.toString();
    }
}
