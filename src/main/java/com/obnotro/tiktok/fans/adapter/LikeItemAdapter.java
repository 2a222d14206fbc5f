/*
 * Adds nothing to ItemAdapter: the type argument, not this class, picks the label, so passing 11
 * gives the likes + followers rows.
 */
package com.obnotro.tiktok.fans.adapter;

import android.content.Context;

import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;

import java.util.List;

/**
 * Likes + followers packs (type 11) of the like+follow tab.
 */
public class LikeItemAdapter extends ItemAdapter {

    public LikeItemAdapter(Context context, int type, List<GetLikesItem> items, OnSelectedListener listener) {
        super(context, type, items, listener);
    }
}
