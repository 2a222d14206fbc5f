package com.obnotro.tiktok.fans.config;

import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.SubscribeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Built-in offers and products, used until a remote config replaces them. Every factory returns a
 * new mutable list. Coin products carry tags 0-4 (3 = the one-time sale), lucky draws
 * ProductItem.LUCKY_DRAW; promotion products 10 likes (action 1), 11 followers (action 2),
 * 15 likes and followers (action 11), 16 followers with coins (subscription, action 12).
 */
public class DefaultConfig {

    /** Sale offers that the home screen counts down. */
    public static final List<ProductItem> COUNT_DOWN_PRODUCT = Arrays.asList(
            new ProductItem("tm_sp_200coins_1.0.0", "tm_sp_200coins_1.0.0", "200", "0.99", "true", "50%", 1),
            new ProductItem("tm_sp_450coins_1.0.0", "tm_sp_450coins_1.0.0", "450", "1.99", "true", "50%", 1),
            new ProductItem("tm_sp_1200coins_1.0.0", "tm_sp_1200coins_1.0.0", "1200", "4.99", "true", "40%", 1),
            new ProductItem("tm_sp_2600coins_1.0.0", "tm_sp_2600coins_1.0.0", "2600", "9.99", "true", "35%", 1),
            new ProductItem("tm_sp_5500coins_1.0.0", "tm_sp_5500coins_1.0.0", "5500", "19.99", "true", "30%", 1));

    /** The discount cards of the once-buy dialog. */
    public static final List<ProductItem> CARD_SALES_PRODUCT = Arrays.asList(
            new ProductItem("tm_card_400coins_1.0.4", "tm_card_400coins_1.0.4", "400", "1.99", "true", "40%", 2),
            new ProductItem("tm_card_900coins_1.0.4", "tm_card_900coins_1.0.4", "900", "3.99", "true", "45%", 2),
            new ProductItem("tm_card_1200coins_1.0.4", "tm_card_1200coins_1.0.4", "1200", "4.99", "true", "50%", 2));

    /** The one-time sale; dropped once pref once_buy is "1". */
    static ProductItem onceBuy() {
        return new ProductItem("tm_sale_300coins_1.0.0", "tm_sale_300coins_1.0.0", "300", "0.99", "true", "70%", 3);
    }

    public static List<ProductItem> getCardProdcuts() {
        List<ProductItem> list = new ArrayList<>(CARD_SALES_PRODUCT);
        list.add(onceBuy());
        return list;
    }

    /** Store coin products (the one-time sale first) and the lucky draws. */
    public static List<ProductItem> getProduct() {
        return new ArrayList<>(Arrays.asList(
                onceBuy(),
                new ProductItem("coins_100_1.0.0", "coins_100_1.0.0", "100", "0.99", "false", "", 0),
                new ProductItem("coins_600_1.0.0", "coins_600_1.0.0", "600", "4.99", "false", "", 1),
                new ProductItem("coins_1300_1.0.0", "coins_1300_1.0.0", "1300", "9.99", "true", "10%", 2),
                new ProductItem("tm_2share_350coins_luckydraw", "tm_2share_350coins_luckydraw", "350", "1.99", "false", "", ProductItem.LUCKY_DRAW),
                new ProductItem("lucky_draw_1.0.0", "lucky_draw_1.0.0", "200", "1.99", "false", "", ProductItem.LUCKY_DRAW)));
    }

    public static List<SubscribeItem> getSubsProduct() {
        return new ArrayList<>(Arrays.asList(
                new SubscribeItem("vip_week_1.0.0", "5.99", 100, 12, ProductItem.SUBSCRIBE, 7, "500")));
    }

    /** Like packs for coins; the first may be taken only once. */
    public static List<GetLikesItem> getLikes() {
        List<GetLikesItem> list = new ArrayList<>(Arrays.asList(
                new GetLikesItem("like_once_20", 20, 20, false),
                new GetLikesItem("like_50", 50, 250, false),
                new GetLikesItem("like_100", 100, 500, false),
                new GetLikesItem("like_500", 500, 2500, false)));
        list.get(0).setType(1);
        return list;
    }

    /** Follower packs for coins; the first may be taken only once. */
    public static List<GetLikesItem> getFollowers() {
        List<GetLikesItem> list = new ArrayList<>(Arrays.asList(
                new GetLikesItem("follow_once_10", 10, 40, false),
                new GetLikesItem("follow_50", 50, 500, false),
                new GetLikesItem("follow_100", 100, 1000, false)));
        list.get(0).setType(1);
        return list;
    }

    public static List<ProductItem> getIapLikesProducts() {
        return new ArrayList<>(Arrays.asList(
                new ProductItem("likes_100_1.0.0", "likes_100_1.0.0", "0", "1.99", "false", "", 10, 1, 100),
                new ProductItem("likes_500_1.0.0", "likes_500_1.0.0", "0", "6.99", "false", "", 10, 1, 500)));
    }

    public static List<ProductItem> getIapFollowProducts() {
        return new ArrayList<>(Arrays.asList(
                new ProductItem("followers_100_1.0.0", "followers_100_1.0.0", "0", "2.99", "false", "", 11, 2, 100)));
    }

    public static List<ProductItem> getIapLikeFollowProducts() {
        return new ArrayList<>(Arrays.asList(
                new ProductItem("likes_follow_100_1.0.0", "likes_follow_100_1.0.0", "0", "3.99", "false", "", 15, 11, 100, 50)));
    }

    public static List<ProductItem> getIapFollowCreditsSubProducts() {
        return new ArrayList<>(Arrays.asList(
                new ProductItem("follow_credits_week_1.0.0", "follow_credits_week_1.0.0", "500", "4.99", "false", "", 16, 12, 0, 100)));
    }
}
