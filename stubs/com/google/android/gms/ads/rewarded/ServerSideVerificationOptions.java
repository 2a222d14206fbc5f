// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served here).
// Kept for the ad's server-side reward check, which only the real ad server would make.
package com.google.android.gms.ads.rewarded;

public final class ServerSideVerificationOptions {
    public static final class Builder {
        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
