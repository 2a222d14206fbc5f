// Stand-in for Google Play Billing (com.android.billingclient, not served here), under the obfuscated name the app uses.
// k_2 = Purchase, read from its JSON like the real class.
package g.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class k_2 {
    /** getOriginalJson() */
    public final String a;
    /** getSignature() */
    public final String b;
    private final JSONObject json;

    public k_2(String originalJson, String signature) throws JSONException {
        this.a = originalJson;
        this.b = signature;
        this.json = new JSONObject(originalJson);
    }

    /** getAccountIdentifiers(): null when the flow was given neither id. */
    public a a() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new a(accountId, profileId);
    }

    /** getOrderId() */
    public String b() {
        return json.optString("orderId");
    }

    /** getPackageName() */
    public String c() {
        return json.optString("packageName");
    }

    /** getPurchaseState(): 1 purchased, 2 pending (JSON state 4). */
    public int d() {
        return json.optInt("purchaseState", 0) == 4 ? 2 : 1;
    }

    /** getPurchaseTime() */
    public long e() {
        return json.optLong("purchaseTime");
    }

    /** getPurchaseToken() */
    public String f() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    /** getSku() */
    public String g() {
        return json.optString("productId");
    }
}
