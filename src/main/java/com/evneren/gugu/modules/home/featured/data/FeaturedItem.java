/*
 * Gson model for one featured section of the home list. It holds the section's category, its
 * display grid, title image, name, optional update info and a list of Content cards. A Content's
 * navType uses the same numbering as the section types. getResolvedDesc picks a card's description
 * text from its own description or, failing that, its tags.
 */
package com.evneren.gugu.modules.home.featured.data;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.lib.core.common.CollectionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class FeaturedItem {
    /**
     * @deprecated
     * 原来的官方频道，已不再使用
     * 详细参考TYPE_CHANNEL类型
     */
    @Deprecated
    public static final int TYPE_CHANNEL_OFFICIAL = 16;

    /**
     * 单本漫画
     */
    public static final int TYPE_SINGLE_COMIC = 0;

    /**
     * 连载漫画
     */
    public static final int TYPE_SERIAL_COMIC = 6;

    /**
     * 俱乐部
     */
    public static final int TYPE_CLUB_LAYOUT = 9;

    /**
     * 专题
     */
    public static final int TYPE_SPECIAL_TOPIC = 10;

    /**
     * 改编作品
     */
    public static final int TYPE_ADAPT_COMIC = 11;

    /**
     * 短剧专区
     */
    public static final int TYPE_COMIC_DRAMA = 12;

    /**
     * 频道，带有一个更新的数字
     */
    public static final int TYPE_CHANNEL = 13;

    /**
     * 短剧专区
     */
    public static final int TYPE_RECOMMEND_DRAMA_SERIAL = 14;

    /**
     * 专题, H5页面
     */
    public static final int TYPE_SPECIAL_TOPIC_WEB = 15;

    /**
     * Movie
     */
    public static final int TYPE_MOVIE = 17;

    /**
     * The IntDef leaves out the deprecated value 16, so lint flags assigning it in code, yet Gson
     * still stores 16 if the server sends it.
     */
    @IntDef({TYPE_SINGLE_COMIC, TYPE_SERIAL_COMIC, TYPE_CLUB_LAYOUT, TYPE_SPECIAL_TOPIC, TYPE_ADAPT_COMIC, TYPE_COMIC_DRAMA, TYPE_CHANNEL, TYPE_RECOMMEND_DRAMA_SERIAL, TYPE_SPECIAL_TOPIC_WEB, TYPE_MOVIE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeaturedType {}


    /**
     * An int field that is missing from the JSON stays 0, so a section without a category reads as
     * TYPE_SINGLE_COMIC.
     */
    @SerializedName("category")
    @FeaturedType
    public int type;

    /**
     * 是否存在标签，1=存在，0=不存在
     */
    @SerializedName("tag")
    public int tag;

    /**
     * Update info for channel sections. isNew is an int flag and updateNum is kept as a string, so
     * a value such as "20s" passes through unchanged.
     */
    public static class ChannelInfo {
        /**
         * "recommend_new": 0
         * 0 不显示更新序号
         * 1 显示更新序号
         */
        @SerializedName("recommend_new")
        public int isNew;

        /**
         * 改版后的频道，内容更新数量
         * 例如为 "20"， 封面上显示"20"话
         * 例如为 "20s"， 封面上显示"20s"册
         * 例如为 ""， 封面上不显示"0"话
         */
        @SerializedName("content_num")
        public String updateNum;
    }

    @SerializedName("target_id")
    public int targetId;

    @SerializedName("target_url")
    public String targetUrl;

    @SerializedName("display")
    public Spec displaySpec;

    @SerializedName("title_image")
    public String thumb;

    @SerializedName("name")
    public String title;

    /**
     * channelInfo is null whenever the update key is absent, so it must be checked before isNew or
     * updateNum is read.
     */
    @SerializedName("update")
    public ChannelInfo channelInfo;

    @SerializedName("content_list")
    public List<Content> itemList;

    /**
     * Grid layout for the section's cards, read from display. column and row have no
     * SerializedName, so their JSON keys are the field names themselves.
     */
    public static class Spec {
        public int column;
        public int row;
        @SerializedName("border")
        public int hasBorder;

        /**
         * Both dimensions must be non-zero. For example, column 2 with row 0 fails, and column 2
         * with row 1 passes.
         */
        public boolean isLegal() {
            return column != 0 && row != 0;
        }
    }

    public static class Content {
        /**
         * 单本漫画
         */
        public static final int NAV_COMIC = 0;
        
        /**
         * 连载漫画
         */
        public static final int NAV_COMIC_SERIAL = 6;
        
        /**
         * 版式
         */
        public static final int NAV_LAYOUT = 9;
        
        /**
         * 专题
         */
        public static final int NAV_TOPIC = 10;
        
        /**
         * 改编
         */
        public static final int NAV_COMIC_ADOPT = 11;

        /**
         * 短剧专区-短剧
         */
        public static final int NAV_DRAMA = 12;

        /**
         * 短剧专区-连载动画
         */
        public static final int NAV_DRAMA_SERIAL = 14;

        /**
         * 连载电影
         */
        public static final int NAV_MOVIE_SERIAL = 17;

        /**
         * 专题, H5页面
         */
        public static final int NAV_TOPIC_WEB = 15;

        /**
         * These are the same numbers as FeaturedType except 13, which has no Content constant.
         */
        @IntDef({NAV_COMIC, NAV_COMIC_SERIAL, NAV_LAYOUT, NAV_TOPIC, NAV_COMIC_ADOPT, NAV_DRAMA, NAV_DRAMA_SERIAL, NAV_MOVIE_SERIAL, NAV_TOPIC_WEB})
        @Retention(RetentionPolicy.SOURCE)
        public @interface NavigateType {}

        public static class Owner {
            @SerializedName("owner_id")
            public int id;

            @SerializedName("owner_name")
            public String name;

            @SerializedName("owner_img")
            public String avatar;
        }

        @SerializedName("obj_id")
        public int id;

        @SerializedName("obj_url")
        public String linkWebUrl;

        @SerializedName("obj_type")
        @NavigateType
        public int navType;

        @SerializedName("obj_img")
        public String image;

        @Nullable
        @SerializedName("obj_desc")
        public String desc;

        @SerializedName("obj_name")
        public String title;

        @Nullable
        @SerializedName("obj_tag")
        public List<String> tags;

        @Nullable
        @SerializedName("obj_owner")
        public Owner owner;

        /**
         * Returns desc when it is non-empty. Otherwise it appends each tag followed by two spaces,
         * so ["a", "b"] gives "a  b  " with a trailing gap. With neither it returns an empty
         * string, so the result is never null.
         */
        public String getResolvedDesc() {
            String desc;
            if (!TextUtils.isEmpty(this.desc)) {
                desc = this.desc;
            } else if (!CollectionUtils.isEmpty(tags)) {
                StringBuilder sb = new StringBuilder();
                for (String tag: tags) {
                    sb.append(tag).append("  ");
                }
                desc = sb.toString();
            } else {
                desc = "";
            }

            return desc;
        }

    }
}
