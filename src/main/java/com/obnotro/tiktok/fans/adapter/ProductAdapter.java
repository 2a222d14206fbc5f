package com.obnotro.tiktok.fans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.List;

/**
 * Coin products: credits and price (the store's price when the product has SKU details); a tap
 * hands the product to the listener.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {
    public final Context context;
    public List<ProductItem> items;
    public final OnSelectedListener listener;

    public ProductAdapter(Context context, List<ProductItem> items, OnSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void applyItems(List<ProductItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ProductItem item = items.get(position);
        holder.credits.setText(item.credits);
        holder.price.setText(item.skuDetail != null ? item.skuDetail.a() : "$ " + item.price);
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
        public final TextView credits;
        public final TextView price;

        public Holder(View view) {
            super(view);
            credits = view.findViewById(R.id.tvProductCredits);
            price = view.findViewById(R.id.tvProductPrice);
        }
    }
}
