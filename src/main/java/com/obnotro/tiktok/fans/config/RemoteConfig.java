/*
 * Holds the app's tunable settings as public static fields that start from DefaultConfig values
 * and the hard-coded defaults below, and moves them to and from string preferences on
 * FansApplication.instance. loadLatestConfig reads one JSON string per key and replaces the
 * matching field with a newly parsed object only when that string is non-empty. save serializes
 * every persisted field back under the same keys, so a save followed by a load restores the same
 * values. Both methods need FansApplication.instance to be set first. countDownWeight, homeOnSale
 * and pay are neither loaded nor saved, so they keep their initial values across restarts.
 */
package com.obnotro.tiktok.fans.config;

import android.text.TextUtils;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.SubscribeItem;

import com.google.gson.Gson;
import com.github.ikidou.typebuilder.TypeBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteConfig {

    /**
     * loadLatestConfig replaces these field references rather than mutating the lists, so code
     * that kept an earlier list keeps seeing its old contents.
     */
    public static List<GetLikesItem> getlikesConfig = DefaultConfig.getLikes();
    public static List<GetLikesItem> getFollowConfig = DefaultConfig.getFollowers();

    public static List<ProductItem> productsConfig = DefaultConfig.getProduct();
    public static List<SubscribeItem> subscribeConfig = DefaultConfig.getSubsProduct();

    public static List<ProductItem> getIapLikesConfig = DefaultConfig.getIapLikesProducts();
    public static List<ProductItem> getIapFollowConfig = DefaultConfig.getIapFollowProducts();
    public static List<ProductItem> getIapLikeFollowConfig = DefaultConfig.getIapLikeFollowProducts();
    public static List<ProductItem> getIapFollowCreditsSubConfig = DefaultConfig.getIapFollowCreditsSubProducts();

    /**
     * Each of these three lists starts as a mutable copy of "1", "2", "3"; a stored list of any
     * length replaces it whole.
     */
    public static List<String> login = new ArrayList<>(Arrays.asList("1", "2", "3"));
    public static List<String> video = new ArrayList<>(Arrays.asList("1", "2", "3"));
    public static List<String> user = new ArrayList<>(Arrays.asList("1", "2", "3"));
    /**
     * Ascending values ending at 100; loadLatestConfig and save skip it, so it holds these five
     * values unless assigned directly.
     */
    public static int[] countDownWeight = new int[]{25, 50, 70, 80, 100};
    /**
     * Filled by the static block below. A stored ads map replaces the whole map, so keys absent
     * from the stored JSON are dropped rather than falling back to these entries.
     */
    public static Map<String, String> ads = new HashMap<>();
    /**
     * Empty by default, unlike homeRewardsPostion; entries are strings such as "2", not ints, and
     * stay strings after a JSON round trip.
     */
    public static List<String> homeInterPostion = new ArrayList<>();
    public static List<String> homeRewardsPostion = new ArrayList<>(Arrays.asList("2", "8", "15", "20", "25", "30"));

    public static boolean homeOnSale = true;
    public static List<String> pay = new ArrayList<>();
    public static Config config = new Config();

    // Defaults used until a stored config replaces them
    static {
        // pay starts with a single entry, and save never persists it.
        pay.add("GPay");
        ads.put("ad_Inter_launch", "ca-app-pub-0000000000000000/0000000001");
        ads.put("exit_rewards", "ca-app-pub-0000000000000000/0000000002");
        ads.put("home_rewards", "ca-app-pub-0000000000000000/0000000003");
        ads.put("logout_rewards", "ca-app-pub-0000000000000000/0000000004");
        ads.put("gl_rewards", "ca-app-pub-0000000000000000/0000000005");
        ads.put("gl_rewards_no_coins", "ca-app-pub-0000000000000000/0000000006");
        ads.put("gf_rewards", "ca-app-pub-0000000000000000/0000000007");
        ads.put("gf_rewards_no_coins", "ca-app-pub-0000000000000000/0000000008");
        ads.put("ad_rewards_likeclick", "ca-app-pub-0000000000000000/0000000009");
        ads.put("ad_rewards_followclick", "ca-app-pub-0000000000000000/0000000010");
        ads.put("ad_rewards_likeFollowclick", "ca-app-pub-0000000000000000/0000000009");
    }

    /**
     * Rebuilds settings from preferences in a fixed order: like and follow lists, subscriptions,
     * products and the four IAP lists, the string lists, ads, then config. TextUtils.isEmpty
     * treats null and "" alike, so either keeps the current field. Malformed JSON makes Gson
     * throw, which leaves every field parsed before it updated and every later field untouched. A
     * stored literal "null", which save writes when a field is null, parses to null and sets the
     * field to null.
     */
    public static void loadLatestConfig() {
        String like_json = FansApplication.instance.getStringPref("like_json", null);
        String follow_json = FansApplication.instance.getStringPref("follow_json", null);
        String products_json = FansApplication.instance.getStringPref("products_json", null);

        String like_products_json = FansApplication.instance.getStringPref("like_products_json", null);
        String follow_products_json = FansApplication.instance.getStringPref("follow_products_json", null);
        String like_follow_products_json = FansApplication.instance.getStringPref("like_follow_products_json", null);
        String follow_credits_sub_products_json = FansApplication.instance.getStringPref("follow_credits_sub_products_json", null);

        String subscribe_json = FansApplication.instance.getStringPref("subscribe_json", null);
        String login_json = FansApplication.instance.getStringPref("login_json", null);
        // The video and user lists live under the keys video_chk_json and user_chk_json; save uses
        // the same keys, so both places must change together.
        String video_json = FansApplication.instance.getStringPref("video_chk_json", null);
        String user_json = FansApplication.instance.getStringPref("user_chk_json", null);
        String ads_json = FansApplication.instance.getStringPref("ads_json", null);
        String homeInterPostion_json = FansApplication.instance.getStringPref("homeInterPostion_json", null);
        String homeRewardsPostion_json = FansApplication.instance.getStringPref("homeRewardsPostion_json", null);
        String config_json = FansApplication.instance.getStringPref("config_json", null);

        Gson gson = new Gson();
        // TypeBuilder builds the parameterized type List<GetLikesItem> at runtime so that Gson
        // creates GetLikesItem elements instead of generic maps.
        TypeBuilder like_type = TypeBuilder.newInstance(List.class);
        like_type.addTypeParam(GetLikesItem.class);
        Type like_typeToken = like_type.build();
        if (!TextUtils.isEmpty(like_json)) {
            getlikesConfig = gson.fromJson(like_json, like_typeToken);
        }
        if (!TextUtils.isEmpty(follow_json)) {
            // follow_json holds the same element type as like_json, so the like token is reused.
            getFollowConfig = gson.fromJson(follow_json, like_typeToken);
        }

        TypeBuilder subscribe_type = TypeBuilder.newInstance(List.class);
        subscribe_type.addTypeParam(SubscribeItem.class);
        Type subscribe_typeToken = subscribe_type.build();
        if (!TextUtils.isEmpty(subscribe_json)) {
            subscribeConfig = gson.fromJson(subscribe_json, subscribe_typeToken);
        }

        TypeBuilder product_type = TypeBuilder.newInstance(List.class);
        product_type.addTypeParam(ProductItem.class);
        Type product_typeToken = product_type.build();
        if (!TextUtils.isEmpty(products_json)) {
            productsConfig = gson.fromJson(products_json, product_typeToken);
        }

        // All four IAP lists have ProductItem as their element type and so reuse
        // product_typeToken.
        if (!TextUtils.isEmpty(like_products_json)) {
            getIapLikesConfig = gson.fromJson(like_products_json, product_typeToken);
        }
        if (!TextUtils.isEmpty(follow_products_json)) {
            getIapFollowConfig = gson.fromJson(follow_products_json, product_typeToken);
        }
        if (!TextUtils.isEmpty(like_follow_products_json)) {
            getIapLikeFollowConfig = gson.fromJson(like_follow_products_json, product_typeToken);
        }
        if (!TextUtils.isEmpty(follow_credits_sub_products_json)) {
            getIapFollowCreditsSubConfig = gson.fromJson(follow_credits_sub_products_json, product_typeToken);
        }

        TypeBuilder listSwitch_type = TypeBuilder.newInstance(List.class);
        listSwitch_type.addTypeParam(String.class);
        Type listSwitch_typeToken = listSwitch_type.build();
        if (!TextUtils.isEmpty(login_json)) {
            login = gson.fromJson(login_json, listSwitch_typeToken);
        }
        if (!TextUtils.isEmpty(video_json)) {
            video = gson.fromJson(video_json, listSwitch_typeToken);
        }
        if (!TextUtils.isEmpty(user_json)) {
            user = gson.fromJson(user_json, listSwitch_typeToken);
        }

        if (!TextUtils.isEmpty(homeInterPostion_json)) {
            homeInterPostion = gson.fromJson(homeInterPostion_json, listSwitch_typeToken);
        }
        if (!TextUtils.isEmpty(homeRewardsPostion_json)) {
            homeRewardsPostion = gson.fromJson(homeRewardsPostion_json, listSwitch_typeToken);
        }

        // This map type has no type parameters, so Gson picks value types from the JSON itself;
        // the string values that save writes come back as strings.
        Type mapType = TypeBuilder.newInstance(Map.class).build();
        if (!TextUtils.isEmpty(ads_json)) {
            ads = gson.fromJson(ads_json, mapType);
        }

        if (!TextUtils.isEmpty(config_json)) {
            // config is replaced by a fresh Config parsed from JSON, so Config fields missing from
            // the stored JSON are not taken from the previous object.
            config = gson.fromJson(config_json, TypeBuilder.newInstance(Config.class).build());
        }

    }

    /**
     * Writes every persisted field, including ones still at their defaults. After the first save,
     * loadLatestConfig therefore finds non-empty strings for all keys, and the DefaultConfig
     * values no longer apply. All fields are serialized before the first putPref call, so a Gson
     * exception leaves the preferences unchanged.
     */
    public static void save() {
        Gson gson = new Gson();
        String like_json = gson.toJson(getlikesConfig);
        String follow_json = gson.toJson(getFollowConfig);
        String products_json = gson.toJson(productsConfig);

        String like_products_json = gson.toJson(getIapLikesConfig);
        String follow_products_json = gson.toJson(getIapFollowConfig);
        String like_follow_products_json = gson.toJson(getIapLikeFollowConfig);
        String follow_credits_sub_products_json = gson.toJson(getIapFollowCreditsSubConfig);

        String subscribe_json = gson.toJson(subscribeConfig);
        String login_json = gson.toJson(login);
        String video_json = gson.toJson(video);
        String user_json = gson.toJson(user);
        String ads_json = gson.toJson(ads);
        String homeInterPostion_json = gson.toJson(homeInterPostion);
        String homeRewardsPostion_json = gson.toJson(homeRewardsPostion);

        String config_json = gson.toJson(config);

        FansApplication.instance.putPref("like_json", like_json);
        FansApplication.instance.putPref("follow_json", follow_json);
        FansApplication.instance.putPref("products_json", products_json);

        FansApplication.instance.putPref("like_products_json", like_products_json);
        FansApplication.instance.putPref("follow_products_json", follow_products_json);
        FansApplication.instance.putPref("like_follow_products_json", like_follow_products_json);
        FansApplication.instance.putPref("follow_credits_sub_products_json", follow_credits_sub_products_json);

        FansApplication.instance.putPref("subscribe_json", subscribe_json);
        FansApplication.instance.putPref("login_json", login_json);
        FansApplication.instance.putPref("video_chk_json", video_json);
        FansApplication.instance.putPref("user_chk_json", user_json);
        FansApplication.instance.putPref("ads_json", ads_json);
        FansApplication.instance.putPref("homeInterPostion_json", homeInterPostion_json);
        FansApplication.instance.putPref("homeRewardsPostion_json", homeRewardsPostion_json);
        FansApplication.instance.putPref("config_json", config_json);
    }

}
