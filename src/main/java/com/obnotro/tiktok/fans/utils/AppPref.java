/*
 * Collects the string keys under which settings and cached server data are stored. These cover the
 * installation id, FCM token, credits, VIP state, product and config lists, cookies, and
 * first-open and privacy flags. Other code looks values up by these keys, as UserLifecycle does
 * with INSTALLATION_ID and FCM_TOKEN through getStringPref. Interface constants are implicitly
 * public static final. Changing a key's string means entries stored under the old string are no
 * longer found through it.
 */
package com.obnotro.tiktok.fans.utils;

public interface AppPref {
    String INSTALLATION_ID = "Installation";
    /**
     * The stored key is "safe_click_count", spelled differently from the constant name.
     */
    String SAFT_CLICK_COUNT = "safe_click_count";

    String FCM_TOKEN = "fcm_token";
    String FCM_TOKEN_UPLOAD = "fcm_token_upload";
    String SUBSCRIBE_MSG = "subscribe_system_push";
    String AAID = "aaid";

    String CREDITS = "credits";
    String VIP = "vip";
    String SUBSCRIBE_CONFIG_JSON = "subscribe_json";
    String LOGIN_JSON = "login_json";
    String LIKE_JSON = "like_json";
    String FOLLOW_JSON = "follow_json";
    String PRODUCTS_JSON = "products_json";
    String FOLLOW_PRODUCTS_JSON = "follow_products_json";
    String LIKE_PRODUCTS_JSON = "like_products_json";
    String CONFIG_JSON = "config_json";
    String USER_CHECK_JSON = "user_chk_json";
    String FOLLOW_ONLY_ONCE = "follow_only_once";
    String LIKE_ONLY_ONCE = "like_only_once";

    String LAST_SUBSCRIBE = "last_subscribe";

    String LOGIN_TYPE = "login_type";
    String VIDEO_CHECK_JSON = "video_chk_json";
    String USER_JSON = "user";
    String LIKE_FOLLOW_PRODUCTS_JSON = "like_follow_products_json";
    String FOLLOW_CREDITS_SUB_PRODUCTS_JSON = "follow_credits_sub_products_json";
    String LAST_NW_VIDEO = "last_nw_video";
    String SHOW_MAIN_LOCATION_COUNT = "show_main_location";
    String RATE_US = "rate_us";
    String FIRST_OPEN = "first_open";
    String ONCE_BUY = "once_buy";
    String LOGIN = "is_login";
    String USER_NAME = "username";
    String USER_ID = "userid";
    String homeRewardsPostion_JSON = "homeRewardsPostion_json";
    String homeInterPostion_JSON = "homeInterPostion_json";
    String ADS_JSON = "ads_json";

    /**
     * The stored key is the plain "Cookie", unlike the lowercase snake_case keys around it.
     */
    String TIK_COOKIES = "Cookie";
    String T_WEB_COOKIES = "t_Cookies";
    String SHOWED_GDPR = "showed_gdpr";
    String OPEN_PRIVACY = "open_privacy";
    String OPEN_SPLASH = "open_splash";
    String LAST_LOGIN_TIME = "last_login_ts";

}
