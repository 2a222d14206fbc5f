package com.obnotro.tiktok.fans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    public final Context context;
    public final int type;
    public List<GetLikesItem> items;
    public final OnSelectedListener listener;

    public ItemAdapter(Context context, int type, List<GetLikesItem> items, OnSelectedListener listener) {
        this.context = context;
        this.type = type;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_getlikes, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GetLikesItem item = items.get(position);
        if (type == 2) {
            holder.title.setText(context.getString(R.string.pack_followers, item.getCount()));
        } else if (type == 11) {
            holder.title.setText(context.getString(R.string.pack_likes_followers, item.getCount(), item.getFolloweCount()));
        } else if (type == 12) {
            holder.title.setText(context.getString(R.string.pack_followers_coins, item.getFolloweCount(), item.getCredits()));
        } else {
            holder.title.setText(context.getString(R.string.pack_likes, item.getCount()));
        }
        ProductItem p = item.getProductItem();
        if (item.isIap()) {
            holder.price.setText(p.skuDetail != null ? p.skuDetail.a() : "$ " + p.price);
        } else {
            holder.price.setText(context.getString(R.string.pack_coins, item.getCredits()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView price;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvPackTitle);
            price = view.findViewById(R.id.tvPackPrice);
        }
    }
}
