/*
 * Shared RecyclerView adapter for label-and-price rows. Each row inflates item_product, and
 * subclasses only supply the label and price text for an item. The holder finds the two text views
 * once per row view.
 */
package com.obnotro.tiktok.fans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.List;

/**
 * Rows of a label and a price (store products, promotion packs); a tap hands the item to the
 * listener.
 */
public abstract class LabelAdapter<T> extends RecyclerView.Adapter<LabelAdapter.Holder> {
    public final Context context;
    /**
     * Not final, so a subclass can swap the list; a null list shows no rows.
     */
    public List<T> items;
    public final OnSelectedListener listener;

    public LabelAdapter(Context context, List<T> items, OnSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public abstract String label(T item);

    public abstract String price(T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The item is captured per bind, so a recycled row's click reports the item bound last.
        final T item = items.get(position);
        holder.label.setText(label(item));
        holder.price.setText(price(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the rows inert instead of failing.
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
        public final TextView label;
        public final TextView price;

        public Holder(View view) {
            super(view);
            label = view.findViewById(R.id.tvProductCredits);
            price = view.findViewById(R.id.tvProductPrice);
        }
    }
}
