/*
 * Gson model for one music track with id, title, URL and length; is_play and is_use are read as
 * JSON booleans, so numeric 0 or 1 values fail to parse.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class ResourceFlashMusicInfo {
    @SerializedName("is_play")
    public boolean isPlay;
    @SerializedName("is_use")
    public boolean isUse;
    @SerializedName("length")
    public int length;
    @SerializedName("music_id")
    public String music_id;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
}
