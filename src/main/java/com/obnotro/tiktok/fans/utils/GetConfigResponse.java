/*
 * Holds the fields of a config response and extends NewVersion. The fields cover login and check
 * lists, subscription and product lists, like and follow items, ad settings, home ad positions and
 * a Config object, each with a matching getter and setter. Because the fields are public, a JSON
 * mapper or any caller can fill them directly as well as through the setters. Lists and objects
 * stay null until set. homeOnSale starts true and showRateUs starts false, and callers see these
 * values when the fields are never assigned.
 */
package com.obnotro.tiktok.fans.utils;

import com.obnotro.tiktok.fans.config.Config;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.SubscribeItem;

import java.util.List;
import java.util.Map;

public class GetConfigResponse extends NewVersion {
    /**
     * A plain long with no unit attached anywhere in this class.
     */
    public long time;
    public List<String> login;
    public List<String> videoCheck;
    public List<String> userCheck;
    public List<SubscribeItem> subscribeProducts;
    public List<GetLikesItem> likes;
    public List<GetLikesItem> follows;
    public List<ProductItem> products;
    public List<ProductItem> likeFollowProducts;
    public List<ProductItem> followProducts;
    public List<ProductItem> followCreditsSubProducts;
    public List<ProductItem> likeProducts;
    /**
     * Defaults to true, so a response that never sets it reads as on sale.
     */
    public boolean homeOnSale = true;
    /**
     * Explicitly null until set, so readers of getCountDownWeight must handle null.
     */
    public List<Integer> countDownWeight = null;
    public List<String> pay= null;
    /**
     * Starts null, and getConfig returns the field unchanged, so callers get null until setConfig
     * or direct assignment fills it.
     */
    public Config config = null;
    /**
     * A string-to-string map that is null when unset. setAds stores the caller's map reference
     * itself, so later changes to that map show through here.
     */
    public Map<String, String> ads;
    public List<String> homeRewardsPostion;
    public List<String> homeInterPostion;

    /**
     * The "is" prefix exposes the boolean as the bean property showRateUs.
     */
    public boolean isShowRateUs() {
        return showRateUs;
    }

    public void setShowRateUs(boolean showRateUs) {
        this.showRateUs = showRateUs;
    }

    /**
     * Declared after its accessors but still initialised to false with the other fields when an
     * instance is constructed.
     */
    public boolean showRateUs = false;

    /**
     * Returns the stored list reference, not a copy, so a caller that changes the list changes
     * this response.
     */
    public List<String> getHomeInterPostion() {
        return homeInterPostion;
    }

    public void setHomeInterPostion(List<String> homeInterPostion) {
        this.homeInterPostion = homeInterPostion;
    }

    public List<String> getHomeRewardsPostion() {
        return homeRewardsPostion;
    }

    public void setHomeRewardsPostion(List<String> homeRewardsPostion) {
        this.homeRewardsPostion = homeRewardsPostion;
    }


    public Map<String, String> getAds() {
        return ads;
    }

    public void setAds(Map<String, String> ads) {
        this.ads = ads;
    }

    public Config getConfig() {

        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Like the other list getters, returns null if nothing was set.
     */
    public List<ProductItem> getFollowProducts() {
        return followProducts;
    }

    public void setFollowProducts(List<ProductItem> followProducts) {
        this.followProducts = followProducts;
    }

    public List<ProductItem> getLikeProducts() {
        return likeProducts;
    }

    public void setLikeProducts(List<ProductItem> likeProducts) {
        this.likeProducts = likeProducts;
    }

    public List<ProductItem> getFollowCreditsSubProducts() {
        return followCreditsSubProducts;
    }

    public void setFollowCreditsSubProducts(List<ProductItem> followCreditsSubProducts) {
        this.followCreditsSubProducts = followCreditsSubProducts;
    }

    /**
     * Returns true unless something has set the field to false.
     */
    public boolean isHomeOnSale() {
        return homeOnSale;
    }

    public void setHomeOnSale(boolean homeOnSale) {
        this.homeOnSale = homeOnSale;
    }

    /**
     * Returns the stored reference, which is null by default.
     */
    public List<Integer> getCountDownWeight() {
        return countDownWeight;
    }

    public void setCountDownWeight(List<Integer> countDownWeight) {
        this.countDownWeight = countDownWeight;
    }

    public List<ProductItem> getLikeFollowProducts() {
        return likeFollowProducts;
    }

    public void setLikeFollowProducts(List<ProductItem> likeFollowProducts) {
        this.likeFollowProducts = likeFollowProducts;
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItem> products) {
        this.products = products;
    }

    public List<GetLikesItem> getFollows() {
        return follows;
    }

    public void setFollows(List<GetLikesItem> follows) {
        this.follows = follows;
    }

    /**
     * Returns 0 when time was never set, since long fields default to zero.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getLogin() {
        return login;
    }

    public void setLogin(List<String> login) {
        this.login = login;
    }

    public List<String> getVideoCheck() {
        return videoCheck;
    }

    public void setVideoCheck(List<String> videoCheck) {
        this.videoCheck = videoCheck;
    }

    public List<String> getUserCheck() {
        return userCheck;
    }

    public void setUserCheck(List<String> userCheck) {
        this.userCheck = userCheck;
    }

    public List<SubscribeItem> getSubscribeProducts() {
        return subscribeProducts;
    }

    public void setSubscribeProducts(List<SubscribeItem> subscribeProducts) {
        this.subscribeProducts = subscribeProducts;
    }

    public List<GetLikesItem> getLikes() {
        return likes;
    }

    public void setLikes(List<GetLikesItem> likes) {
        this.likes = likes;
    }

    public List<String> getPay() {
        return pay;
    }

    public void setPay(List<String> pay) {
        this.pay = pay;
    }
}
