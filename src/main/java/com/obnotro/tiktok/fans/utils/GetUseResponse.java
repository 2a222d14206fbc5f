/*
 * Holds the fields of a user response and extends BaseResponse: credits, id, a vip level, a
 * one-only product value and once/rate/review flags. UserLifecycle.uploadProfile names this class
 * as the response class for a profile update. Each field has a plain getter and setter. Unset ints
 * read as 0 and unset booleans as false.
 */
package com.obnotro.tiktok.fans.utils;

public class GetUseResponse extends BaseResponse {

    public int credits;
    public boolean followOnce;
    public boolean likeOnce;
    public boolean showReview;

    public int id;

    public boolean rateUs;
    public int oneOnlyProduct;
    /**
     * vip is an int rather than a boolean, so callers compare it against numbers instead of
     * testing a flag.
     */
    public int vip;

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getOneOnlyProduct() {
        return oneOnlyProduct;
    }
    public void setOneOnlyProduct(int oneOnlyProduct) {
        this.oneOnlyProduct = oneOnlyProduct;
    }

    public boolean isRateUs() {
        return rateUs;
    }

    public void setRateUs(boolean rateUs) {
        this.rateUs = rateUs;
    }

    public boolean isFollowOnce() {
        return followOnce;
    }

    public void setFollowOnce(boolean followOnce) {
        this.followOnce = followOnce;
    }

    public boolean isLikeOnce() {
        return likeOnce;
    }

    public void setLikeOnce(boolean likeOnce) {
        this.likeOnce = likeOnce;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isShowReview() {
        return showReview;
    }

    public void setShowReview(boolean showReview) {
        this.showReview = showReview;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
