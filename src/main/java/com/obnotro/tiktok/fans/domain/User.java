package com.obnotro.tiktok.fans.domain;

import java.util.List;

/**
 * A profile on the video site, as its look-ups answer it (videos: the latest videos, which the
 * web look-up leaves out for a private account).
 */
public class User {
    private String uid;
    private String secUid;
    private String username;
    private String avatar;
    private int fans;
    private int following;
    private int heart;
    private int diggCount;
    private int video;
    private boolean secret;
    private List<Media> videos;

    public String getUid() {
        return uid;
    }

    public String getSecUid() {
        return secUid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getFans() {
        return fans;
    }

    public int getFollowing() {
        return following;
    }

    public int getHeart() {
        return heart;
    }

    public int getDiggCount() {
        return diggCount;
    }

    public int getVideo() {
        return video;
    }

    public boolean isSecret() {
        return secret;
    }

    public List<Media> getVideos() {
        return videos;
    }
}
