/*
 * Holds a voice clip's remote URL, duration and name for JSON, plus localUrl and isPlay, which
 * have no SerializedName and so use their field names as JSON keys under plain Gson.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieVoiceData implements Serializable {
    private static final long serialVersionUID = -8920557537501934797L;

    @SerializedName("music_url")
    public String musicUrl;
    public String localUrl;
    @SerializedName("music_duration")
    public int musicDuration;
    @SerializedName("music_name")
    public String name;
    public boolean isPlay;
}
