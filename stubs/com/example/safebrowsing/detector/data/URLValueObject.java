// Stand-in for the safe-browsing SDK's data class (a JitPack SDK needing a token, not served here).
package com.example.safebrowsing.detector.data;

public class URLValueObject {
    /** true when value is URL-encoded. */
    public boolean encoded;
    public String value;

    public URLValueObject(String value, boolean encoded) {
        this.value = value;
        this.encoded = encoded;
    }
}
