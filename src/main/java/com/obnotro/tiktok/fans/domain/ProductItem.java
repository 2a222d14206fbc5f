/*
 * Data holder for purchasable items listed in RemoteConfig, built by three constructors that each
 * add fields to the previous one, or by Gson from stored JSON. isDiscount is derived from the
 * discount string at construction time.
 */
package com.obnotro.tiktok.fans.domain;

import g.a.a.a.m_2;

import java.io.Serializable;

public class ProductItem implements Serializable {

    /**
     * final, so only a constructor or Gson's reflective parsing sets it.
     */
    public final String id;
    public String productId;
    public String credits;
    public String price;
    public String discount;
    public boolean isDiscount;
    public String discountPercent;
    public int tag;

    /**
     * These three stay 0 unless the longer constructors or parsed JSON supply them.
     */
    public int action;
    public int count;
    public int followCount;

    public m_2 skuDetail;
    public Media media;

    public final static int LUCKY_DRAW = 13;
    public final static int SUBSCRIBE = 14;
    public final static int INS_FOLLOW_TRACKER = 15;

    public ProductItem(String id, String productId, String credits, String price, String discount, String discountPercent, int tag) {
        this.id = id;
        this.productId = productId;
        this.credits = credits;
        this.price = price;
        this.discount = discount;
        // Only the exact lowercase string "true" yields true; "True", "yes" or null all give
        // false. isDiscount is a separate public field, so later changes to discount do not update
        // it.
        this.isDiscount = "true".equals(discount);
        this.discountPercent = discountPercent;
        this.tag = tag;
    }

    /**
     * Same as the first constructor but also sets action and count; followCount stays 0.
     */
    public ProductItem(String id, String productId, String credits, String price, String discount, String discountPercent, int tag, int action, int count) {
        this.id = id;
        this.productId = productId;
        this.credits = credits;
        this.price = price;
        this.discount = discount;
        this.isDiscount = "true".equals(discount);
        this.discountPercent = discountPercent;
        this.tag = tag;
        this.action = action;
        this.count = count;
    }

    /**
     * The fullest form; it is the only constructor that sets followCount.
     */
    public ProductItem(String id, String productId, String credits, String price, String discount, String discountPercent, int tag, int action, int count, int followCount) {
        this.id = id;
        this.productId = productId;
        this.credits = credits;
        this.price = price;
        this.discount = discount;
        this.isDiscount = "true".equals(discount);
        this.discountPercent = discountPercent;
        this.tag = tag;
        this.action = action;
        this.count = count;
        this.followCount = followCount;
    }
}
