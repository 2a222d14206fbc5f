// Stand-in for the AppLovin SDK's privacy settings (applovin-sdk, not served here): AppLovin ads are
// not shown here, so the user's consent choice has nothing to go to.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
