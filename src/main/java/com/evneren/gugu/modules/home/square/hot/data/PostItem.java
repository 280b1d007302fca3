/*
 * Gson model of one feed post: its target, type code, publish time, jump target, comment and like
 * counts, text, images, author, share object, reward fields and an optional source block. The
 * server sends flags as ints, and the post reads them only through isOfficial and isLiked, which
 * compare against 1. The TYPE_ constants list the codes that type can carry. Nothing here checks
 * type against them.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.util.List;

/**
 *  Post Item
 */

public class PostItem {

    @SerializedName("target_id")
    public String targetId;

    @SerializedName("type")
    public int type;

    @SerializedName("publish_time")
    public String publishTimeString;

    @SerializedName("jump_url")
    public String jumpUrl;

    @SerializedName("jump_type")
    public int jumpType;

    @SerializedName("comment_num")
    public int commentNum;

    @SerializedName("like_num")
    public int likeNum;

    /**
     * Only the value 1 means liked; 0, which is what Gson leaves when has_like is absent, and any
     * other value read as not liked in isLiked.
     */
    @SerializedName("has_like")
    public int isLikeInt;

    @SerializedName("content")
    public String content;

    @SerializedName("title")
    public String title;

    @SerializedName("img_obj_list")
    public List<WeiboInfoItemVal.ImgObjList> images;

    // tag为1表示官方推荐
    @SerializedName("tag")
    public int tagType;

    /**
     * Stays null when the JSON has no "source" object, so readers must null-check before touching
     * its fields.
     */
    @SerializedName("source")
    public Source sourceInfo;

    @SerializedName("share_obj")
    public ShareObj shareObj;

    @SerializedName("user_info")
    public User userInfo;

    @SerializedName("reward_value")
    public int rewardVal;

    @SerializedName("reward_type")
    public int rewardType;

    /**
     * Kept as the raw show_time string; nothing in this class parses it.
     */
    @SerializedName("show_time")
    public String rewardTimeString;

    /** 官方推荐 **/
    public static final int TYPE_OFFICIAL_REWARD = 1;

    /** 普通微博 **/
    public static final int TYPE_NORMAL = 2;

    /** 故事 **/
    public static final int TYPE_ISLAND_LETTER = 3;

    /** 语音 **/
    public static final int TYPE_ISLAND_FM = 4;

    /** 作品 **/
    public static final int TYPE_USER_WORKS = 5;

    /** 赏金 **/
    public static final int TYPE_USER_REWARD = 6;

    /** 校园小视频 **/
    public static final int TYPE_SCHOOL_VIDEO = 7;

    /**
     * Only tagType 1 counts as official; a missing tag leaves the Gson default 0, which is not
     * official.
     */
    public boolean isOfficial() {
        return tagType == 1;
    }

    public int type() {
        return type;
    }

    public boolean isLiked() {
        return isLikeInt == 1;
    }

    /**
     * Describes the content a post points back to, with its own jump url, target type and id, a
     * summary, a type code and an icon url.
     */
    public static class Source {
        // 跳转地址
        @SerializedName("jump_url")
        public String jumpUrl;

        // 跳转类型
        @SerializedName("target_type")
        public int jumpType;

        // 跳转ID
        @SerializedName("target_id")
        public String targetId;

        // 源内容概述
        @SerializedName("message")
        public String message;

        // 源内容类型
        @SerializedName("type")
        public int type;

        // 源作品截图
        @SerializedName("icon")
        public String icon;
    }

}
