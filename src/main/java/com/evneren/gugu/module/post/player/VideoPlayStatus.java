/*
 * Keeps the playback state of one video in a single serializable object: the video and cover
 * addresses, frame size and rotation, a flag to play without Wi-Fi, a playing flag and the current
 * position. The constructor fills every field at once, setters change single fields afterwards,
 * and toString prints all eight values for logging.
 */
package com.evneren.gugu.module.post.player;

import java.io.Serializable;

public class VideoPlayStatus implements Serializable {
    /**
     * Fixed UID so Java deserialization accepts earlier serialized instances; changing it makes
     * old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4865514242962791725L;
    private String videoUrl;
    private String coverUrl;

    private boolean isIgnoreWifi;
    private boolean isPlay;

    private long currentTime;

    /**
     * Stored exactly as given, with no normalization to 0, 90, 180 or 270.
     */
    private int rotation;
    private int width;
    private int height;




    /**
     * Parameter order (width, height, rotation, then the three flags and position) differs from
     * the field order, and the two booleans sit side by side, so callers must pass them
     * positionally with care.
     */
    public VideoPlayStatus(String videoUrl, String coverUrl, int width, int height, int rotation, boolean ignoreWifi,boolean isPlay,long currentTime) {
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.isIgnoreWifi = ignoreWifi;
        this.isPlay = isPlay;
        this.currentTime = currentTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isIgnoreWifi() {
        return isIgnoreWifi;
    }

    public void setIgnoreWifi(boolean ignoreWifi) {
        isIgnoreWifi = ignoreWifi;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean playing) {
        isPlay = playing;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "VideoPlayStatus{" +
                "videoUrl='" + videoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", rotation=" + rotation +
                ", width=" + width +
                ", height=" + height +
                ", isIgnoreWifi=" + isIgnoreWifi +
                ", isPlay=" + isPlay +
                ", currentTime=" + currentTime +
                '}';
    }

    /**
     * Static accessor that only returns the class constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
