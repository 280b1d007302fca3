/*
 * Gson model for one clickable entry on a user's module page, filled from obj_* keys: id, name,
 * subtitle, image, count, link and display status. The class also holds constant codes, in two
 * groups of status values and one list of entry type ids.
 */
package com.evneren.gugu.data.model.user.module;

import com.google.gson.annotations.SerializedName;

public class NewUserClickVal {
    /**
     * Status codes for the gold-earning entry. Both status groups start again at 1, so an
     * objStatus of 1 or 2 has meaning only once it is known which group applies.
     */
    public static final int STATE_EARN_GOLD_NO_GOLD = 1;//显示红点无金币，不显示宝箱
    public static final int STATE_EARN_GOLD_GOLD_FLOAT = 2;//浮标（快跳跳）
    public static final int STATE_EARN_GOLD_BOX_FLOAT = 3;//显示红点宝箱，浮标显示
    public static final int STATE_EARN_GOLD_BOX_STATIC = 4;//宝箱静止，不显示红点

    public static final int STATE_SUMMER_ACTIVITY_NO_CHANCE = 1;//夏日活动无抽卡机会
    public static final int STATE_SUMMER_ACTIVITY_HAS_CHANE = 2;//夏日活动有抽卡机会


    public static final int ID_TYPE_COMIC = 1;
    public static final int ID_TYPE_COMIC_PLAY = 2;
    public static final int ID_TYPE_CHANNEL = 3;
    public static final int ID_TYPE_TRIBE = 4;
    public static final int ID_TYPE_REWARD = 5;
    public static final int ID_TYPE_HISTORY = 6;
    public static final int ID_TYPE_GAME_CENTER = 7;
    public static final int ID_TYPE_TRIO_TASK = 8;
    public static final int ID_TYPE_EARN_GOLD = 9;
    public static final int ID_TYPE_WORKS = 10;
    /**
     * These numbers are neither contiguous nor in order: 14 comes before 12 and 13, and 11, 15, 21
     * and 24 do not appear, so check a new code against the whole list.
     */
    public static final int ID_TYPE_CHANNEL_EDITOR_EMPTY_PAGE = 14;
    public static final int ID_TYPE_CHANNEL_REVIEW = 12;
    public static final int ID_TYPE_CHANNEL_REVIEW_PAGE = 13;
    public static final int ID_TYPE_NEW_YEAR_ACTIVITY_STATE_2018_1 = 16;
    public static final int ID_TYPE_NEW_YEAR_ACTIVITY_STATE_2018_2 = 17;
    public static final int ID_TYPE_NEW_YEAR_ACTIVITY_STATE_2018_3 = 18;
    public static final int ID_TYPE_SUMMER_ACTIVITY = 19;
    public static final int ID_TYPE_CUSTOM_SHOP = 20;
    public static final int ID_TYPE_LIVE_ENTRANCE = 22;
    public static final int ID_TYPE_WINTER_PROMOTION = 23;
    public static final int ID_TYPE_RIGHTS = 25;
    public static final int ID_TYPE_CODE = 26;
    public static final int ID_TYPE_MY_TREND = 27;

    @SerializedName("obj_id")
    public int objId;//作品ID 漫画id 、渠道审核 频道id
    @SerializedName("obj_name")
    public String objName;
    @SerializedName("obj_subhead")
    public String objSubhead;
    @SerializedName("obj_img")
    public String objImg;//点赞作品封面、渠道封面、进度条上的图标等
    @SerializedName("obj_count")
    public int objCount;//点赞数、游戏次数等,比如3张卡等
    @SerializedName("obj_url")
    public String objUrl;//图片跳转的地址
    @SerializedName("obj_status")
    public int objStatus;//前端显示的状态，比如彩蛋变成进度条。见state
}
