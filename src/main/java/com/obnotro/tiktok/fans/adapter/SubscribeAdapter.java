/*
 * Lists subscription products, labelled with their count and days through one format string.
 */
package com.obnotro.tiktok.fans.adapter;

import android.content.Context;

import com.obnotro.tiktok.fans.domain.SubscribeItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.List;

/**
 * Subscription products: count per period and price.
 */
public class SubscribeAdapter extends LabelAdapter<SubscribeItem> {

    public SubscribeAdapter(Context context, List<SubscribeItem> items, OnSelectedListener listener) {
        super(context, items, listener);
    }

    @Override
    public String label(SubscribeItem item) {
        // Count and days fill the format in that order.
        return context.getString(R.string.subscribe_item_count, item.getCount(), item.getDays());
    }

    @Override
    public String price(SubscribeItem item) {
        // Uses the SKU details' text when present; otherwise it puts a dollar prefix on the
        // configured price, so 9.99 shows as $ 9.99.
        return item.getSkuDetail() != null ? item.getSkuDetail().a() : "$ " + item.getPrice();
    }
}
