/*
 * Gson model for the banner request's result: a list of Banner slides and a list of Entry blocks.
 * The int fields carry source-retention IntDef annotations, which only let lint check assignments
 * made in Java code. Gson fills the fields straight from the JSON, so any integer the server sends
 * is stored as it is, even one with no constant.
 */
package com.evneren.gugu.modules.home.featured.data;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class FeaturedHeader {

    /**
     * No default is set, so either list stays null when its key is missing from the JSON.
     */
    @SerializedName("banner_list")
    public List<Banner> banners;

    @SerializedName("active_block")
    public List<Entry> entries;

    /**
     * One banner slide. type says what the slide points to, and navigationType says how it is
     * opened.
     */
    public static class Banner {
        /**
         * web，H5跳转
         */
        public static final int TYPE_WEB = 1;

        /**
         * 对接比赛
         */
        public static final int TYPE_MATCH = 6;

        /**
         * 连载漫画
         */
        public static final int TYPE_SERIAL_COMIC = 7;

        /**
         * 专题
         */
        public static final int TYPE_PRODUCED = 8;

        /**
         * 短剧
         */
        public static final int TYPE_DRAMA_SERIAL = 9;

        /**
         * 连载电影
         */
        public static final int TYPE_MOVIE_SERIAL = 10;

        /**
         * 单本电影
         */
        public static final int TYPE_MOVIE_SINGLE = 11;

        /**
         * The banner type values are not contiguous: 1 and then 6 to 11, with no constants for 2
         * to 5.
         */
        @IntDef({TYPE_WEB, TYPE_MATCH, TYPE_SERIAL_COMIC, TYPE_PRODUCED, TYPE_DRAMA_SERIAL, TYPE_MOVIE_SERIAL, TYPE_MOVIE_SINGLE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface BannerType {}

        /**
         * 导航到Native
         */
        public static final int NAVIGATE_TO_NATIVE = 1;
        /**
         * 导航到Web
         */
        public static final int NAVIGATE_TO_BROWSER = 2;
        /**
         * For banners, 1 means native and 2 means browser. Entry below uses the same two numbers
         * with its own meanings.
         */
        @IntDef({NAVIGATE_TO_NATIVE, NAVIGATE_TO_BROWSER})
        @Retention(RetentionPolicy.SOURCE)
        public @interface NavigationBanner {}

        /**
         * 跳转的标识符，N／漫画，D／短剧，M／电影，P／专题
         */
        @SerializedName("obj_id")
        public String id;

        /**
         * 标题
         */
        @SerializedName("obj_name")
        public String title;

        /**
         * 图片地址
         */
        @SerializedName("obj_img")
        public String image;

        /**
         * 跳转类型
         */
        @SerializedName("obj_type")
        @BannerType
        public int type;

        /**
         * 跳转方式，Native或Web
         */
        @SerializedName("obj_jump_type")
        @NavigationBanner
        public int navigationType;

        /**
         * 跳转连接类型
         * 对接比赛，比赛ID
         */
        @SerializedName("obj_url")
        public String linkWebUrl;
    }

    /**
     * One entry block. The navigation, target and image fields decide where it leads and which
     * picture it shows.
     */
    public static class Entry {
        /**
         * 对接比赛
         */
        public static final int TYPE_COMIC_MATCH = 1;
        /**
         * 漫能人才
         */
        public static final int TYPE_COMIC_HUATI = 2;
        /**
         * 古古学院
         */
        public static final int TYPE_COMIC_SCHOOL = 3;
        /**
         * 专题
         */
        public static final int TYPE_SPECIAL_TOPIC = 4;
        /**
         * 古古部落
         */
        public static final int TYPE_TRIBE = 5;
        /**
         * 短剧
         */
        public static final int TYPE_COMIC_DRAMA = 6;
        /**
         * 创作
         */
        public static final int TYPE_COMIC_CATEGORY = 7;
        /**
         * （首页-连载动画）
         */
        public static final int TYPE_PRODUCED = 10;
        /**
         * （首页-连载电影）
         */
        public static final int TYPE_MOVIE = 13;

        /**
         * The entry type values run 1 to 7 and then jump to 10 and 13.
         */
        @IntDef({TYPE_COMIC_MATCH, TYPE_COMIC_HUATI, TYPE_COMIC_SCHOOL, TYPE_SPECIAL_TOPIC, TYPE_TRIBE, TYPE_COMIC_DRAMA, TYPE_COMIC_CATEGORY, TYPE_PRODUCED, TYPE_MOVIE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface EntryType {}

        /**
         * 导航到H5
         */
        public static final int NAVIGATE_TO_H5 = 1;
        /**
         * 导航到Activity
         */
        public static final int NAVIGATE_TO_ACTIVITY = 2;
        /**
         * For entries, 1 means H5 and 2 means Activity, so a raw value read without its class is
         * ambiguous.
         */
        @IntDef({NAVIGATE_TO_H5, NAVIGATE_TO_ACTIVITY})
        @Retention(RetentionPolicy.SOURCE)
        public @interface NavigationEntry {}

        /**
         * title below has no SerializedName, so Gson reads it from a JSON key named exactly
         * "title". hasNewInt is an int flag rather than a boolean, and imageUrlWithNewTag is an
         * image that sits beside imageUrl.
         */
        @SerializedName("block_id")
        public int id;
        /**
         * 跳转到Native还是H5
         */
        @SerializedName("type")
        @NavigationEntry
        public int navigationType;

        /**
         * 顯示標記
         */
        @SerializedName("has_new")
        public int hasNewInt;

        /**
         * 如果是跳转Activity，为跳转的目标Activity的标识符
         */
        @SerializedName("redirecting_id")
        public int navId;

        /**
         * 跳转的Web地址
         */
        @SerializedName("redirecting_url")
        public String navWebUrl;

        /**
         * 图片地址
         */
        @SerializedName("img_url")
        public String imageUrl;

        /**
         * 带New标志的图片
         */
        @SerializedName("img_url_new")
        public String imageUrlWithNewTag;

        /**
         * Entry Title
         */
        public String title;

        /**
         * 列表中蓝色字体的的类型描述
         */
        @SerializedName("sp_type")
        @EntryType
        public int type;
    }
}
