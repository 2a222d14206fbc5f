/*
 * Lists the purchasable products from remote config in a grid of three columns, unless the
 * "column-count" argument gives another count. onCreateView takes the hosting MainActivity's
 * skuDetailsMap, filters the products through filterProducts and hands them, with listener, to
 * ProductAdapter. listener must be set before the view is created, because the adapter receives it
 * then.
 */
package com.obnotro.tiktok.fans.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.adapter.ProductAdapter;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import g.a.a.a.m_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductFragment extends Fragment {
    /**
     * A missing "column-count" key reads as 0 when arguments exist, which gives a single vertical
     * list.
     */
    public int columnCount = 3;
    public ProductAdapter adapter;
    public OnSelectedListener listener;

    @Override
    @Keep
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // This cast means the fragment can only be hosted by MainActivity.
            Map<String, m_2> cached = ((MainActivity) getActivity()).skuDetailsMap;
            List<ProductItem> finals = filterProducts(cached);
            adapter = new ProductAdapter(getContext(), finals, listener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * With a non-empty map, returns a new list of the configured products whose productId is a
     * key, each with its matching entry stored in skuDetail. For example, products [a, b, c] and
     * keys {b} give [b]. A null or empty map returns the config list itself, unfiltered and with
     * skuDetail left unchanged.
     */
    public final List<ProductItem> filterProducts(Map<String, m_2> cached) {
        List<ProductItem> items = RemoteConfig.productsConfig;
        List<ProductItem> netItems = new ArrayList<>();
        if (cached != null && cached.size() > 0) {
            for(ProductItem si: items) {
                if (cached.containsKey(si.productId)) {
                    // The entry is written onto the shared config object, so it stays set for
                    // later readers of productsConfig.
                    si.skuDetail = cached.get(si.productId);
                    netItems.add(si);
                }
            }
        } else {
            netItems = items;
        }
        return netItems;
    }
}
