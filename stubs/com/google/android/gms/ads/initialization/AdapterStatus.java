// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served here).
// Only named as the value type of InitializationStatus.getAdapterStatusMap(); the app reads no member.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
