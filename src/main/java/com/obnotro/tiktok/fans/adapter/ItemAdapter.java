package com.obnotro.tiktok.fans.adapter;

import android.content.Context;

import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.List;

/**
 * Promotion packs. type 1 likes, 2 followers, 11 likes + followers, 12 weekly followers + coins.
 * A coin pack shows its coins, a paid pack its price (the store's when it has SKU details); a tap
 * hands the pack to the listener.
 */
public class ItemAdapter extends LabelAdapter<GetLikesItem> {
    public final int type;

    public ItemAdapter(Context context, int type, List<GetLikesItem> items, OnSelectedListener listener) {
        super(context, items, listener);
        this.type = type;
    }

    @Override
    public String label(GetLikesItem item) {
        if (type == 2) {
            return context.getString(R.string.pack_followers, item.getCount());
        } else if (type == 11) {
            return context.getString(R.string.pack_likes_followers, item.getCount(), item.getFolloweCount());
        } else if (type == 12) {
            return context.getString(R.string.pack_followers_coins, item.getFolloweCount(), item.getCredits());
        }
        return context.getString(R.string.pack_likes, item.getCount());
    }

    @Override
    public String price(GetLikesItem item) {
        ProductItem p = item.getProductItem();
        if (item.isIap()) {
            return p.skuDetail != null ? p.skuDetail.a() : "$ " + p.price;
        }
        return context.getString(R.string.pack_coins, item.getCredits());
    }
}
