// Stand-in for the AppLovin SDK's privacy settings (applovin-sdk, not served here): AppLovin ads are
// not shown here, so the user's consent choice is only kept.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static volatile boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
