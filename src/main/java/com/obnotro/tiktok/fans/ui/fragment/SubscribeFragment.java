/*
 * Lists the subscription offers from remote config in a grid of two columns, unless "column-count"
 * gives another count. Each offer whose productId is in FansApplication's cachedRequests gets that
 * entry as its skuDetail. The list then goes, with listener, to SubscribeAdapter. Unlike
 * ProductFragment, offers without an entry stay in the list.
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

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.adapter.SubscribeAdapter;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.SubscribeItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import g.a.a.a.m_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubscribeFragment extends Fragment {
    /**
     * When arguments exist without this key, getInt returns 0, and 0 gives a single vertical list.
     */
    public int columnCount = 2;
    public SubscribeAdapter adapter;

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

            Map<String, m_2> cached = FansApplication.instance.cachedRequests;
            List<SubscribeItem> items = RemoteConfig.subscribeConfig;
            List<SubscribeItem> netItems = new ArrayList<>();
            // A null or empty map shows the config list exactly as configured.
            if (cached != null && cached.size() > 0) {
                for(SubscribeItem si: items) {
                    if (cached.containsKey(si.productId)) {
                        si.skuDetail = cached.get(si.productId);
                    }
                    // Added whether or not it matched. For example, offers [a, b] with keys {a}
                    // give [a, b], and only a carries skuDetail.
                    netItems.add(si);
                }
            } else {
                netItems = items;
            }

            adapter = new SubscribeAdapter(getContext(), netItems, listener);
            // Nested scrolling off keeps the list from passing scroll events to a scrolling
            // parent. setHasFixedSize(false) lets adapter changes alter the list's own size.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }
}
