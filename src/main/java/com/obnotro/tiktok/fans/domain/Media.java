/*
 * Holds one promotion or one site video, filled by Gson through the no-argument constructor when
 * an answer is parsed as Media. Only the fields the app changes locally have setters; id, cover,
 * tid, itemId, credits, msg, force and promoted are read-only. isLike and getDisplayImage derive
 * their answers from action.
 */
package com.obnotro.tiktok.fans.domain;

import java.io.Serializable;

/**
 * A video or an account: a promotion on Home (id, action 1 like / 2 follow, credits earned) or a
 * video of the site (itemId, tid = its link, likesCount).
 */
public class Media implements Serializable {
    private String id;
    private int action;
    private String uid;
    private String username;
    private String avatar;
    private String cover;
    private String tid;
    private String itemId;
    private int likesCount;
    private String fansCount;
    private int followingCount;
    private int credits;
    private String msg;
    private int oldValue;
    private boolean force;
    private boolean promoted;
    private boolean selected;

    /**
     * Gson needs this no-argument constructor to build the object before it sets the fields.
     */
    public Media() {
    }

    public String getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Only action 1 counts as a like; any other value, including 0 when the JSON leaves action
     * out, counts as not a like.
     */
    public boolean isLike() {
        return action == 1;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The video cover for a like, the avatar for a follow.
     */
    public String getDisplayImage() {
        // For example, action 1 with a null cover falls back to the avatar, and action 2 always
        // gives the avatar.
        return isLike() && cover != null ? cover : avatar;
    }

    public String getTid() {
        return tid;
    }

    public String getItemId() {
        return itemId;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * Unlike the other counts, fansCount is a String and is kept in whatever form the JSON gives
     * it.
     */
    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getCredits() {
        return credits;
    }

    public String getMsg() {
        return msg;
    }

    public int getOldValue() {
        return oldValue;
    }

    public void setOldValue(int oldValue) {
        this.oldValue = oldValue;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
