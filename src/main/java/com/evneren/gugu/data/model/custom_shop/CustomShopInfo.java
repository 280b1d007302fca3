/*
 * Gson fills this with a custom shop section: a title and URL, plus goods that each have a title,
 * title image and URL. Both classes implement Serializable so they can be put into an Intent or
 * Bundle. That works because every field holds a String or one of the List implementations Gson
 * builds, all of which are serializable.
 */
package com.evneren.gugu.data.model.custom_shop;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class CustomShopInfo implements Serializable {
    @SerializedName("list")
    public List<GoodsInfo> list;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    public static class GoodsInfo implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("title_image")
        public String title_image;
        @SerializedName("url")
        public String url;
    }
}
