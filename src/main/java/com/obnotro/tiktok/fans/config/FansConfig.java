package com.obnotro.tiktok.fans.config;

/**
 * Build constants. The two server base URLs come from the System properties fans.api and
 * fans.site (loopback by default); the clients read these fields at every call.
 */
public class FansConfig {
    public static String API_SERVICE = setting("fans.api", "http://127.0.0.1:18080");
    public static String SITE_SERVICE = setting("fans.site", "http://127.0.0.1:18081");
    public static final String APP_ID = "fans";
    /**
     * After the first MAX_LIKE_SUCCESS / MAX_FOLLOW_SUCCESS successes, every INTERVAL_ADS-th shown
     * media offers a rewarded ad; MAX_INTERVAL is the ms the buttons stay frozen after a skip.
     */
    public static final int INTERVAL_ADS = 3;
    public static final int MAX_LIKE_SUCCESS = 5;
    public static final int MAX_FOLLOW_SUCCESS = 5;
    public static final long MAX_INTERVAL = 3000L;

    private static String setting(String key, String def) {
        String value = System.getProperty(key, def);
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }
}
