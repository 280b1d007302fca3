/*
 * Holds a movie's music URL, integer duration, id and name under snake_case JSON keys, and is
 * Serializable so it can travel inside MovieCoverJson.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieMusicData implements Serializable {
    private static final long serialVersionUID = 2362765708417408561L;

    @SerializedName("music_url")
    public String musicUrl;
    @SerializedName("music_duration")
    public int musicDuration;
    @SerializedName("music_id")
    public String musicId;
    @SerializedName("music_name")
    public String musicName;
}
