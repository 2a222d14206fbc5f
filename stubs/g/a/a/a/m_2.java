// Stand-in for Google Play Billing (com.android.billingclient, not served here), under the obfuscated name the app uses.
// m_2 = SkuDetails. Built only by BillingStandIn.querySkuDetails from a product id and a price.
package g.a.a.a;

public class m_2 {
    final String sku;
    final String price;

    m_2(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** getPrice(): the formatted price. */
    public String a() {
        return price;
    }
}
