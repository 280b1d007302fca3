/*
 * One box entry with image, title, URL, an int type and a String value; a numeric JSON value is
 * kept as its literal text.
 */
package com.evneren.gugu.data.model.my_task;

import com.google.gson.annotations.SerializedName;

public class RewardCodeBoxInfo {
    @SerializedName("img")
    public String img;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("url")
    public String url;
    @SerializedName("value")
    public String value;
}
