package com.obnotro.tiktok.fans.utils;

/**
 * Answer to a purchase report: the new balance, what it added, processed 1 when credited, and
 * lucky-draw shares.
 */
public class GetOrderResponse {
    public int credits;
    public int delta;
    public int processed;
    public int luckyShares;

    public int getCredits() {
        return credits;
    }

    public int getDelta() {
        return delta;
    }

    public int getProcessed() {
        return processed;
    }

    public int getLuckyShares() {
        return luckyShares;
    }
}
