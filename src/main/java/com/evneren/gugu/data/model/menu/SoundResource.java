/*
 * Gson model for a sound with id, title, URL and duration; category is typed Object, so Gson fills
 * it with a Map, List, String or Double, and a number 3 arrives as 3.0.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class SoundResource {
    @SerializedName("category")
    public Object category;
    @SerializedName("duration")
    public int duration;
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
}
