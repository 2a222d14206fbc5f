/*
 * Lists coin products with their credits as the label; applyItems swaps in a new list.
 */
package com.obnotro.tiktok.fans.adapter;

import android.content.Context;

import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;

import java.util.List;

/**
 * Coin products: credits and price (the store's price when the product has SKU details).
 */
public class ProductAdapter extends LabelAdapter<ProductItem> {

    public ProductAdapter(Context context, List<ProductItem> items, OnSelectedListener listener) {
        super(context, items, listener);
    }

    public void applyItems(List<ProductItem> items) {
        this.items = items;
        // Redraws every row, since the whole list may differ.
        notifyDataSetChanged();
    }

    @Override
    public String label(ProductItem item) {
        return item.credits;
    }

    @Override
    public String price(ProductItem item) {
        // Without SKU details, the configured price gets a dollar prefix, so 4.99 shows as $ 4.99.
        return item.skuDetail != null ? item.skuDetail.a() : "$ " + item.price;
    }
}
