/*
 * Shows the user's videos in a horizontal list and reports the one tapped. onCreateView uses
 * FansApplication.videoList. When that is null, it uses an empty list instead, which loadVideos
 * fills from the network and then stores back as videoList. A tap clears the selected flag of the
 * previous video, passes the new one to listener and remembers it in selectedMedia, so listener
 * must be set before the first tap.
 */
package com.obnotro.tiktok.fans.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.BaseFragment;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.adapter.VideoAdapter;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of FansApplication.videoList. A null list is shown as empty and filled with
 * the signed-in user's videos from the site.
 */
public class VideoFragment extends BaseFragment {
    /**
     * The last video passed on. It is matched by item id to clear its flag on the next tap.
     */
    public Media selectedMedia;
    public VideoAdapter adapter;

    public OnSelectedListener<Media> listener;

    @Override
    @Keep
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            List<Media> items = FansApplication.videoList;
            if (items == null) {
                items = new ArrayList<>(0);
                // The same list object goes to loadVideos and to the adapter, so videos added to
                // it later appear without building a new adapter.
                loadVideos(items);
            }
            List<Media> videos = items;
            adapter = new VideoAdapter(getContext(), items, new OnSelectedListener<Media>() {
                @Override
                public void selectItem(Media item) {
                    // unselect the previously selected video
                    if (selectedMedia != null) {
                        // Linear search by item id that stops at the first match, so only one row
                        // is redrawn.
                        for (int i = 0; i < videos.size(); i++) {
                            Media oldItem = videos.get(i);
                            if (selectedMedia.getItemId().equals(oldItem.getItemId())) {
                                oldItem.setSelected(false);
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    // The listener is called before selectedMedia moves to the new item.
                    listener.selectItem(item);
                    selectedMedia = item;
                }
            });
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Adds the signed-in user's videos (the site's private look-up lists them even for a private
     * account) to the empty list, which then becomes FansApplication.videoList.
     */
    public void loadVideos(List<Media> videos) {
        User user = FansApplication.currentUser;
        // With no signed-in user, the list stays empty and videoList stays null, so the next
        // onCreateView tries again.
        if (user == null) {
            return;
        }
        ApiService.getUserByPrivateApi(user.getUsername(), new ApiService.RawCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(Object data) {
                Result<User> result = (Result<User>) data;
                // A result without a user or a video list adds nothing.
                if (result.getData() == null || result.getData().getVideos() == null) {
                    return;
                }
                List<Media> loaded = result.getData().getVideos();
                // Posted to the main looper so that the list change and notifyDataSetChanged run
                // on the UI thread, data first and then the redraw.
                new Handler(Looper.getMainLooper()).post(() -> {
                    videos.addAll(loaded);
                    // videoList is set only here, after a successful load, so later views reuse
                    // the loaded list instead of fetching again.
                    FansApplication.videoList = videos;
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }
}
