/*
 * Plain data holder for entries of RemoteConfig's like and follow lists, filled either by Gson
 * from stored JSON or by its two constructors; isOnlyOnce reads the type flag.
 */
package com.obnotro.tiktok.fans.domain;

public class GetLikesItem {

    public int count;
    public int followeCount;
    public int credits;
    public String id;
    public String price;
    public int action;
    public int type = 0;//0 : normal , 1 : only once
    public boolean iap;
    public ProductItem productItem;
    public Media media;

    /**
     * Gson uses this no-argument constructor when parsing, so field initializers run and type
     * defaults to 0 for entries whose JSON omits it.
     */
    public GetLikesItem() {
    }

    /**
     * True only for type 1; any other value, including unknown ones, counts as normal.
     */
    public boolean isOnlyOnce() {
        return type == 1;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
    }

    /**
     * Sets both counts and action; type keeps its initial 0, and price, productItem and media stay
     * null.
     */
    public GetLikesItem(String id, int count, int followeCount, int credits, int action, boolean iap) {
        this.id = id;
        this.count = count;
        this.followeCount = followeCount;
        this.credits = credits;
        this.action = action;
        this.iap = iap;
    }

    /**
     * This shorter form leaves followeCount and action at 0.
     */
    public GetLikesItem(String id, int count, int credits, boolean iap) {
        this.id = id;
        this.count = count;
        this.credits = credits;
        this.iap = iap;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getFolloweCount() {
        return followeCount;
    }

    public int getCredits() {
        return credits;
    }

    public String getId() {
        return id;
    }

    public void setFolloweCount(int followeCount) {
        this.followeCount = followeCount;
    }

    public boolean isIap() {
        return iap;
    }
}
