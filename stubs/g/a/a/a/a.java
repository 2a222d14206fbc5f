// Stand-in for Google Play Billing (com.android.billingclient, not served here), under the obfuscated name the app uses.
// a = AccountIdentifiers: the obfuscated account/profile ids the purchase flow was given.
package g.a.a.a;

public class a {
    /** obfuscatedAccountId */
    public final String a;
    /** obfuscatedProfileId */
    public final String b;

    a(String accountId, String profileId) {
        this.a = accountId;
        this.b = profileId;
    }
}
