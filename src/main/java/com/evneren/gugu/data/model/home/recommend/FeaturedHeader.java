package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FeaturedHeader {
    @SerializedName("banners")
    public List banners;
    @SerializedName("entries")
    public List<FeaturedHeader.Entry> entries;

    public static class Banner {
        @SerializedName("id")
        public String id;
        @SerializedName("image")
        public String image;
        @SerializedName("link_web_url")
        public String linkWebUrl;
        @SerializedName("navigation_type")
        public int navigationType;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public int type;
    }

    public static class Entry {
        @SerializedName("has_new_int")
        public int hasNewInt;
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("image_url_with_new_tag")
        public String imageUrlWithNewTag;
        @SerializedName("nav_web_url")
        public String navWebUrl;
        @SerializedName("navigation_type")
        public String navigationType;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public int type;
    }
}
