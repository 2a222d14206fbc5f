/*
 * Robolectric tests drive LuckyActivity and PayActivity through the helpers and fields
 * StoreSession provides (start, tap, idle, await, app, server). They arm BillingStandIn to approve
 * the next purchase, click the pay button, and then check three things: the server's credit
 * balance, the "orders" preference and the latest alert dialog. The lucky-draw and PayPal tests
 * follow a purchase from the tap to the success dialog. The coin-screen test calls the success
 * dialog directly for each product tag. The last test reads back the profile id each buy type
 * attaches to a purchase, and the action stored for a pending one.
 */
package com.obnotro.tiktok.fans.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.ui.store.StoreSession;
import com.obnotro.tiktok.fans.utils.GetOrderResponse;
import com.tiktok.followers.likes.mania.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import g.a.a.a.BillingStandIn;
import g.a.a.a.k_2;

/** Lucky draw and the pay screen against the replacement server, with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends StoreSession {

    /**
     * Builds the intent PayActivity is opened with: the buy type under "iapBuy" and the product id
     * under "productId", the same pair the lucky list and the promote screens pass.
     */
    private PayActivity open(String type, String productId) {
        return start(PayActivity.class, new Intent(app, PayActivity.class).putExtra("iapBuy", type).putExtra("productId", productId));
    }

    /**
     * Message of the newest alert dialog, or null when none has been shown, so a test can prove
     * that no success dialog appeared.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void luckyDrawPurchaseMadeByTheTestIsMatchedReportedAndCredited() throws Exception {
        // Read before anything is bought, so the later wait can demand exactly 350 more.
        int before = server.credits("bob");
        LuckyActivity lucky = start(LuckyActivity.class, null);
        RecyclerView list = lucky.findViewById(R.id.luckyList);
        // The lucky list holds two entries; tapping the first starts PayActivity, whose intent the
        // shadow recorded and the next line replays.
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, 0);
        PayActivity pay = start(PayActivity.class, shadowOf(lucky).getNextStartedActivity());
        assertEquals("tm_2share_350coins_luckydraw", pay.selectedProduct.productId);
        // a purchase of a product this screen does not sell is left alone
        BillingStandIn.simulatePurchase("followers_100_1.0.0", "acc", "2_100_bob");
        idle();
        // "orders" holds an order that is saved but not yet reported, so its absence together with
        // no dialog shows the foreign purchase was neither stored nor credited.
        assertTrue(!app.prefs.contains("orders") && dialogMessage() == null);

        // Approval is armed before the click so the purchase the pay button starts comes back as
        // bought.
        BillingStandIn.approveNextPurchase();
        pay.findViewById(R.id.ivButtonPay).performClick();
        // Waits for three effects together: the server credited 350, the saved order was cleared
        // after reporting, and the dialog opened. Only then are the local balance, the coin text
        // and the wording checked.
        await(() -> server.credits("bob") == before + 350 && !app.prefs.contains("orders") && dialogMessage() != null);
        assertEquals(before + 350, FansApplication.coins);
        assertEquals(String.valueOf(before + 350), pay.coinsText.getText().toString());
        // The dialog text is also the assert message, so a mismatch prints what was actually
        // shown.
        assertTrue(dialogMessage(), dialogMessage().contains("350 Coins and 1 Share"));
        assertEquals(View.GONE, pay.progressBar.getVisibility());
    }

    @Test
    public void payPalPreOrderStaysUnpaidUntilMarkedPaid() throws Exception {
        // Adding PayPal to the configured pay methods makes the PayPal row visible for this follow
        // product.
        RemoteConfig.pay.add("PayPal");
        PayActivity pay = open("follow", "followers_100_1.0.0");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layoutPayPal).getVisibility());
        pay.findViewById(R.id.layoutPayPal).performClick();
        pay.findViewById(R.id.ivButtonPay).performClick();
        // The pay click opens a page whose URL carries the pre-order id; fetching it must answer
        // HTTP 200.
        String page = shadowOf(pay).getNextStartedActivity().getDataString();
        assertTrue(page.contains("preOrderId=" + pay.preOrderId));
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());

        // Request code 0 and result code -1 (Activity.RESULT_OK) stand for coming back from that
        // page; before payment the check ends in the unpaid toast and no dialog.
        pay.onActivityResult(0, -1, null);
        String unpaid = pay.getString(R.string.pay_order_unpaid);
        await(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogMessage());

        // Once the server marks the pre-order paid, the same return ends in the follow success
        // dialog with its title.
        assertTrue(server.markPaid(pay.preOrderId));
        pay.onActivityResult(0, -1, null);
        await(() -> dialogMessage() != null);
        assertEquals(pay.getString(R.string.promote_follow_success), dialogMessage());
        assertEquals(pay.getString(R.string.promote_follow_success_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Success text: tags 11 and 13 are checked above through a purchase; here the coin total and an unknown tag. */
    @Test
    public void coinScreenRequeriesTheBalanceHidesUnlistedPayPalAndSuccessTextByTag() throws Exception {
        PayActivity pay = open("coin", "coins_100_1.0.0");
        // Tag 0 formats the store success text with the coin total, so 900 appears in it, while
        // the unknown tag 99 leaves the message empty; in both cases the title is empty.
        Object[][] cases = {{0, String.format(pay.getString(R.string.store_buy_success), "900")}, {99, ""}};
        for (Object[] c : cases) {
            PayActivity.showPurchaseSuccess(pay, new GetOrderResponse(), 900, new ProductItem("x", "x", "350", "1.99", "false", "", (Integer) c[0]));
            idle();
            assertEquals(c[1], dialogMessage());
            assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // Without PayPal in RemoteConfig.pay the row is gone, while a screen opened after the list
        // is set to null shows it.
        assertEquals(View.GONE, pay.findViewById(R.id.layoutPayPal).getVisibility());
        RemoteConfig.pay = null;
        assertEquals(View.VISIBLE, open("coin", "coins_100_1.0.0").paypalSelect.getVisibility());
        // The new server balance only reaches the screen after the coin count is tapped, and then
        // both the text and FansApplication.coins read 4321.
        server.setCredits("bob", 4321);
        pay.findViewById(R.id.tvCoins).performClick();
        await(() -> "4321".equals(pay.coinsText.getText().toString()));
        assertEquals(4321, FansApplication.coins);
    }

    @Test
    public void profileIdsPerBuyTypeAndTheActionReadBack() throws Exception {
        // One media item feeds every buy type; its username, uid and itemId are the fields the
        // built profile ids carry.
        Media media = new Gson().fromJson("{\"action\":1,\"username\":\"bob\",\"uid\":\"u2\",\"itemId\":\"77\"}", Media.class);
        // Each row: buy type, product id, expected profile id. For example, a like builds
        // 1_100_bob_u2_77, with the leading number differing per type (0, 2, 1, 11, 12).
        String[][] built = {{"coin", "coins_100_1.0.0", "0_100"}, {"follow", "followers_100_1.0.0", "2_100_bob"},
                {"like", "likes_100_1.0.0", "1_100_bob_u2_77"}, {"likeFollow", "likes_follow_100_1.0.0", "11_100_bob_50"},
                {"followCredits", "follow_credits_week_1.0.0", "12_100_bob_500"}};
        // A second BillingStandIn with a listener that does nothing, used only to read the
        // purchases the screens made; it is ended after the loop.
        BillingStandIn owned = new BillingStandIn(app, (code, purchases) -> { });
        for (String[] c : built) {
            PayActivity pay = start(PayActivity.class, new Intent(app, PayActivity.class).putExtra("iapBuy", c[0])
                    .putExtra("productId", c[1]).putExtra("media", media));
            // Cleared before each purchase so index 0 of the query is the purchase made in this
            // iteration.
            BillingStandIn.reset();
            BillingStandIn.approveNextPurchase();
            pay.findViewById(R.id.ivButtonPay).performClick();
            assertEquals(c[0], c[2], owned.queryPurchases().get(0).a().b);
        }
        owned.endConnection();

        PayActivity pay = open("follow", "followers_100_1.0.0");
        // A saved buy_promote with username carol and action 99 separates what the saved order
        // takes from the profile id from what it takes from this preference.
        app.putPref("buy_promote", "{\"username\":\"carol\",\"action\":\"99\"}");
        // Each row: profile id and the action expected in the saved order. The leading 1, 11 or 12
        // is kept as the action, while 5_1000 gives "0".
        String[][] readBack = {{"1_100_bob_u2_77", "1"}, {"11_100_bob_50", "11"}, {"12_500_bob_300", "12"}, {"5_1000", "0"}};
        for (String[] r : readBack) {
            // a pending purchase is saved under "orders" but not reported
            k_2 pending = new k_2(new JSONObject().put("productId", "followers_100_1.0.0").put("purchaseState", 4)
                    .put("purchaseToken", "t").put("obfuscatedAccountId", "acc").put("obfuscatedProfileId", r[0]).toString(), "");
            pay.handlePurchase(pending, pay.selectedProduct, false);
            Map<?, ?> order = new Gson().fromJson(app.getStringPref("orders", null), Map.class);
            // The action is stored as a string, and the username comes from buy_promote (carol)
            // exactly when that action is not "0".
            assertEquals(r[0], r[1], order.get("action"));
            assertEquals(r[0], !"0".equals(r[1]), "carol".equals(order.get("username")));
        }
    }
}
