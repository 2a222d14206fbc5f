// Stand-in for the safe-browsing SDK's data class (a JitPack SDK needing a token, not served here):
// the result for one visited URL. Its check is the stand-in's own small verdict, not the SDK's:
// a link is unsafe when its host, or a domain above it, is on UNSAFE_HOSTS.
package com.example.safebrowsing.detector.data;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class SafeBrowseResponse {
    static final List<String> UNSAFE_HOSTS = Arrays.asList("malware.example", "phishing.example", "unsafe.example");

    public URLValueObject url;

    public SafeBrowseResponse(URLValueObject url) {
        this.url = url;
    }

    /** The verdict for a link: a response naming it when it is unsafe, null when it is safe. */
    public static SafeBrowseResponse check(String link) {
        String host = Uri.parse(link).getHost();
        for (String unsafe : UNSAFE_HOSTS) {
            if (host != null && (host.equalsIgnoreCase(unsafe) || host.toLowerCase().endsWith("." + unsafe))) {
                return new SafeBrowseResponse(new URLValueObject(Uri.encode(link), true));
            }
        }
        return null;
    }
}
