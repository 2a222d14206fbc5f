// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
}
