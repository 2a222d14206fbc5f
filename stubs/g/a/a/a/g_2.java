// Stand-in for Google Play Billing (com.android.billingclient, not served here), under the obfuscated name the app uses.
// g_2 = BillingFlowParams; g_2.a = its Builder, with the fields and methods the app's code uses.
package g.a.a.a;

public class g_2 {
    final m_2 skuDetails;
    final String accountId;
    final String profileId;

    g_2(a builder) {
        this.skuDetails = builder.skuDetails;
        this.accountId = builder.a;
        this.profileId = builder.d;
    }

    public static class a {
        /** setObfuscatedAccountId */
        public String a;
        /** setOldSku: sku */
        public String b;
        /** setOldSku: purchase token */
        public String c;
        /** setObfuscatedProfileId */
        public String d;
        /** setReplaceSkusProrationMode */
        public int e;
        private m_2 skuDetails;

        /** setSkuDetails */
        public a b(m_2 skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** build() */
        public g_2 a() {
            return new g_2(this);
        }
    }
}
