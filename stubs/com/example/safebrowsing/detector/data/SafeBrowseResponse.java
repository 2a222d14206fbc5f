// Stand-in for the safe-browsing SDK's data class (a JitPack SDK needing a token, not served here):
// the result for one visited URL.
package com.example.safebrowsing.detector.data;

public class SafeBrowseResponse {
    public URLValueObject url;

    public SafeBrowseResponse(URLValueObject url) {
        this.url = url;
    }
}
