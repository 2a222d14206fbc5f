package com.obnotro.tiktok.fans.utils;

/**
 * The user's current subscription: its product and purchase token (both null when none).
 */
public class GetSubscribeResponse {
    public String productId;
    public String transactionId;

    public String getProductId() {
        return productId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
