/*
 * Maps one recommendation block from Gson. Its type is compared with TYPE_SERIAL or TYPE_CHANNEL,
 * and it carries an optional list of works and an optional channel, each with tags and a follow
 * flag.
 */
package com.evneren.gugu.data.model.subscribe;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.tag.Tag;

import java.util.List;

public class RecommendInfo {
    public static final int TYPE_SERIAL = 1;
    public static final int TYPE_CHANNEL = 2;

    @SerializedName("type")
    public int type;

    /**
     * arts and channel are both nullable, so check whichever one you read before using it.
     */
    @SerializedName("group_list")
    @Nullable
    public List<ArtInfo> arts;

    @SerializedName("channel_info")
    @Nullable
    public ChannelInfo channel;

    public static class ChannelInfo {
        @SerializedName("channel_id")
        public String id;
        @SerializedName("title_image")
        public String icon;
        @SerializedName("title")
        public String title;

        @SerializedName("tag_list")
        public List<Tag> tags;

        @SerializedName("content_num")
        public int artNum;

        /**
         * has_follow is kept as an int, not a boolean; ArtInfo does the same.
         */
        @SerializedName("has_follow")
        public int isSubscribeInt;

    }

    public static class ArtInfo {
        /**
         * Codes compared against ArtInfo.type. They are the same values as in SubscribeArt: 3, 13
         * and 21.
         */
        public static final int TYPE_COMIC = 3;
        public static final int TYPE_DRAMA = 13;
        public static final int TYPE_MOVIE = 21;

        @SerializedName("group_id")
        public String serialId;

        @SerializedName("title")
        public String title;

        @SerializedName("title_image")
        public String coverUrl;

        @SerializedName("tag_list")
        public List<Tag> tags;

        @SerializedName("type")
        public int type;

        @SerializedName("type_name")
        public String typeName;

        @SerializedName("has_follow")
        public int isSubscribeInt;


    }
}
