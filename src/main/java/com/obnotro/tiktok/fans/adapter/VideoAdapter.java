/*
 * Shows the user's videos as cover, like count and a selection mark taken from each Media's
 * selected flag. A tap hands the video to the listener first, then sets its flag and redraws that
 * row. Any other row the listener changes must be refreshed by the listener, since only the tapped
 * row is redrawn here.
 */
package com.obnotro.tiktok.fans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.List;

/**
 * The user's videos: cover, likes and a mark on the selected one. A tap hands the video to the
 * listener (which unselects the previous one) and then marks it selected.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    public final Context context;
    public List<Media> items;
    /**
     * Called on every tap with no null check, so it must be set.
     */
    public final OnSelectedListener<Media> listener;

    public VideoAdapter(Context context, List<Media> items, OnSelectedListener<Media> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Media media = items.get(position);
        // The default video drawable shows while the cover loads and when the load fails.
        Glide.with(context).load(media.getCover())
                .apply(new RequestOptions().placeholder(R.drawable.default_video).error(R.drawable.default_video))
                .into(holder.cover);
        holder.likes.setText(String.valueOf(media.getLikesCount()));
        holder.selected.setVisibility(media.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the flag is set, so it still sees this video's previous
                // selection state.
                listener.selectItem(media);
                media.setSelected(true);
                // getAdapterPosition gives the row's current position rather than the one it had
                // at bind time.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike LabelAdapter, there is no null check here: items must be non-null.
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView likes;
        public final ImageView selected;

        public Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.ivVideoCover);
            likes = view.findViewById(R.id.tvVideoLikes);
            selected = view.findViewById(R.id.ivVideoSelected);
        }
    }
}
