/*
 * Holds a video's cover image, remote URL, local URL, duration, size and name for JSON mapping.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieVideoData implements Serializable {
    private static final long serialVersionUID = -7381471546871692214L;

    @SerializedName("video_img")
    public String img;
    @SerializedName("video_url")
    public String url;
    /**
     * Has no SerializedName, so plain Gson uses the key localUrl, and MovieVideoTypeAdapter
     * neither writes nor reads it.
     */
    public String localUrl;
    @SerializedName("video_duration")
    public int duration;
    @SerializedName("width")
    public float width;
    @SerializedName("height")
    public float height;
    @SerializedName("name")
    public String name;
}
