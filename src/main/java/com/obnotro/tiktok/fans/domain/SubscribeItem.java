/*
 * Data holder for subscription offers kept in RemoteConfig.subscribeConfig, built by two
 * constructors that differ only in setting credits, or by Gson from stored JSON. Most fields also
 * have plain getters and setters.
 */
package com.obnotro.tiktok.fans.domain;

import g.a.a.a.m_2;

import java.io.Serializable;

public class SubscribeItem implements Serializable {

    public String productId;
    public String price;
    public String credits;
    public int tag;
    public m_2 skuDetail;
    public Media media;
    public int action;
    public int count;
    /**
     * Both constructors assign days from their argument, so this initial 7 is overwritten whenever
     * an object is built through them.
     */
    public int days = 7;

    /**
     * credits stays null with this constructor. The arguments run count, action, tag, days, which
     * differs from the field order, so positional calls must follow this signature.
     */
    public SubscribeItem(String productId, String price, int count, int action, int tag, int days) {
        this.productId = productId;
        this.price = price;
        this.tag = tag;
        this.count = count;
        this.action = action;
        this.days = days;
    }

    /**
     * Same as the six-argument constructor plus credits, which is kept as a String like
     * ProductItem.credits.
     */
    public SubscribeItem(String productId, String price, int count, int action, int tag, int days, String credits) {
        this.productId = productId;
        this.price = price;
        this.tag = tag;
        this.count = count;
        this.action = action;
        this.days = days;
        this.credits = credits;
    }

    public int getDays() {
        return days;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Nothing here checks the value; zero or a negative number is stored as given.
     */
    public void setDays(int days) {
        this.days = days;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setSkuDetail(m_2 skuDetail) {
        this.skuDetail = skuDetail;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public int getTag() {
        return tag;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public m_2 getSkuDetail() {
        return skuDetail;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getCount() {
        return count;
    }

    public int getAction() {
        return action;
    }

    public String getCredits() {
        return credits;
    }
}
