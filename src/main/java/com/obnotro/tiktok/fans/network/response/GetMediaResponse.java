package com.obnotro.tiktok.fans.network.response;

import com.obnotro.tiktok.fans.domain.Media;

import java.util.List;

/**
 * A page of media to like or follow, and whether Home has to lock for a while.
 */
public class GetMediaResponse {
    public List<Media> medias;
    public boolean lockScreen;
    public int lockSeconds;
    public int lockLeftSeconds;

    public List<Media> getMedias() {
        return medias;
    }

    public boolean isLockScreen() {
        return lockScreen;
    }
}
