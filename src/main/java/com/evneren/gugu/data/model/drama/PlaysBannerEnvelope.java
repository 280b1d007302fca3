/*
 * Gson target for a response whose "banner_list" object wraps the "news_list" array of PlaysBanner
 * entries.
 */
package com.evneren.gugu.data.model.drama;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaysBannerEnvelope {
    @SerializedName("banner_list")
    public BannerWrapper bannerWrapper;

    public static class BannerWrapper {
        @SerializedName("news_list")
        public List<PlaysBanner> banners;
    }
}
