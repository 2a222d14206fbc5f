package com.obnotro.tiktok.fans.utils;

/**
 * Answer of the no-watermark video request: the credits left and the file's address.
 */
public class GetNwVideoResponse {
    public int credits;
    public String videoURL;

    public int getCredits() {
        return credits;
    }

    public String getVideoURL() {
        return videoURL;
    }
}
