package com.obnotro.tiktok.fans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.domain.SubscribeItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.List;

/**
 * Subscription products: count per period and price; a tap hands the item to the listener.
 */
public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.Holder> {
    public final Context context;
    public final List<SubscribeItem> items;
    public final OnSelectedListener listener;

    public SubscribeAdapter(Context context, List<SubscribeItem> items, OnSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_subscribe, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SubscribeItem item = items.get(position);
        holder.count.setText(context.getString(R.string.subscribe_item_count, item.getCount(), item.getDays()));
        holder.price.setText(item.getSkuDetail() != null ? item.getSkuDetail().a() : "$ " + item.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectItem(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView count;
        public final TextView price;

        public Holder(View view) {
            super(view);
            count = view.findViewById(R.id.tvSubscribeCount);
            price = view.findViewById(R.id.tvSubscribePrice);
        }
    }
}
