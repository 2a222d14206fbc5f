// Stand-in for the Google Play Billing client (com.android.billingclient BillingClient, not served
// here). No store is reachable: it never sells. launchBillingFlow reports that the user cancelled;
// only a test's own call (approveNextPurchase / simulatePurchase, TEST-ONLY) makes it report a purchase.
// Callbacks are posted to the main Looper, as the real client delivers them there.
package g.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingStandIn {
    public static final int OK = 0, USER_CANCELED = 1;

    public interface Listener {
        /** purchases is null unless responseCode is OK. */
        void onPurchasesUpdated(int responseCode, List<k_2> purchases);
    }

    private static final List<BillingStandIn> clients = new CopyOnWriteArrayList<>();
    private static final List<k_2> owned = new CopyOnWriteArrayList<>();
    private static volatile boolean approveNext;
    private static volatile String packageName = "";

    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Connected at once. */
    public BillingStandIn(Context context, Listener listener) {
        this.listener = listener;
        packageName = context.getPackageName();
        clients.add(this);
    }

    /** No more callbacks to this client. */
    public void endConnection() {
        clients.remove(this);
    }

    /**
     * There is no store catalogue here: details are offered only for the ids the caller gives with
     * a price; ids with an empty price are left out.
     */
    public Map<String, m_2> querySkuDetails(Map<String, String> priceBySku) {
        Map<String, m_2> details = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : priceBySku.entrySet()) {
            if (!TextUtils.isEmpty(e.getKey()) && !TextUtils.isEmpty(e.getValue())) {
                details.put(e.getKey(), new m_2(e.getKey(), e.getValue()));
            }
        }
        return details;
    }

    /** Returns OK (the flow was shown); the outcome reaches the listener: cancelled, unless a test approved it. */
    public int launchBillingFlow(Activity activity, g_2 params) {
        if (approveNext && params.skuDetails != null) {
            approveNext = false;
            deliver(this, OK, purchase(params.skuDetails.sku, params.accountId, params.profileId));
        } else {
            deliver(this, USER_CANCELED, null);
        }
        return OK;
    }

    /** Owned purchases not consumed yet. */
    public List<k_2> queryPurchases() {
        return new ArrayList<>(owned);
    }

    public void consume(k_2 purchase) {
        for (k_2 p : owned) {
            if (p.f().equals(purchase.f())) {
                owned.remove(p);
            }
        }
    }

    /** TEST-ONLY: the next launchBillingFlow completes with a purchase of its SKU and ids. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    /** TEST-ONLY: reports a purchase (OK + [purchase]) to every connected client. */
    public static k_2 simulatePurchase(String sku, String accountId, String profileId) {
        k_2 p = purchase(sku, accountId, profileId);
        for (BillingStandIn c : clients) {
            deliver(c, OK, p);
        }
        return p;
    }

    /** TEST-ONLY: forgets owned purchases and a pending approval. */
    public static void reset() {
        owned.clear();
        approveNext = false;
    }

    private static k_2 purchase(String sku, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId);
            k_2 p = new k_2(json.toString(), "");
            owned.add(p);
            return p;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deliver(final BillingStandIn client, final int code, final k_2 purchase) {
        client.main.post(new Runnable() {
            @Override
            public void run() {
                if (clients.contains(client)) {
                    client.listener.onPurchasesUpdated(code, purchase == null ? null : Collections.singletonList(purchase));
                }
            }
        });
    }
}
