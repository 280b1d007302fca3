package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FeaturedItem {
    @SerializedName("channel_info")
    public Object channelInfo;
    @SerializedName("display_spec")
    public FeaturedItem.Spec displaySpec;
    @SerializedName("item_list")
    public List<FeaturedItem.Content> itemList;
    @SerializedName("tag")
    public int tag;
    @SerializedName("target_id")
    public boolean targetId;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;

    public static class Content {
        public static final int Owner = 0;
        @SerializedName("id")
        public boolean id;
        @SerializedName("image")
        public String image;
        @SerializedName("link_web_url")
        public String linkWebUrl;
        @SerializedName("nav_type")
        public int navType;
        @SerializedName("owner")
        public Object owner;
        @SerializedName("title")
        public String title;
        @SerializedName("resolved_desc")
        public String resolvedDesc;

        public String getResolvedDesc() {
            return resolvedDesc;
        }
    }

    public static class Spec {
        @SerializedName("column")
        public int column;
        @SerializedName("row")
        public int row;
        @SerializedName("legal")
        public boolean legal;

        public boolean isLegal() {
            return legal;
        }
    }
}
