package com.obnotro.tiktok.fans.adapter;

import android.content.Context;

import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;

import java.util.List;

/**
 * Weekly followers + coins plans (type 12) of the Weekly Plan tab.
 */
public class CreditsItemAdapter extends ItemAdapter {

    public CreditsItemAdapter(Context context, int type, List<GetLikesItem> items, OnSelectedListener listener) {
        super(context, type, items, listener);
    }
}
