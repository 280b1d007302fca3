/*
 * Gson data object for one entry of a list decoded from JSON: each annotated public field is
 * filled from the snake_case key named in its SerializedName. The int constants are plain codes
 * kept beside the fields. The ID_TYPE_ values and the STATE_EARN_GOLD_ values both use the numbers
 * 2 to 4, so they form separate code spaces and a value must be read against one set only.
 */
package com.evneren.gugu.modules.new_user.val;

import com.google.gson.annotations.SerializedName;

public class NewUserClickVal {

    /**漫画*/
    public static final int ID_TYPE_COMIC = 1;

    /**播放页*/
    public static final int ID_TYPE_COMIC_PLAY = 2;

    /**频道*/
    public static final int ID_TYPE_CHANNEL = 3;

    /**部落*/
    public static final int ID_TYPE_TRIBE = 4;

    /**悬赏令*/
    public static final int ID_TYPE_REWARD = 5;

    /**历史记录*/
    public static final int ID_TYPE_HISTORY = 6;

    /**游戏中心*/
    public static final int ID_TYPE_GAME_CENTER = 7;

    /**组合任务*/
    public static final int ID_TYPE_TRIO_TASK = 8;

    /**赚金币*/
    public static final int ID_TYPE_EARN_GOLD = 9;

    /**作品*/
    public static final int ID_TYPE_WORKS = 10;

    /**频道审核*/
    public static final int ID_TYPE_CHANNEL_REVIEW = 12;

    /**频道审核页*/
    public static final int ID_TYPE_CHANNEL_REVIEW_PAGE = 13;

    /**频道管理空页面*/
    public static final int ID_TYPE_CHANNEL_EDITOR_EMPTY_PAGE = 14;

    /**2018年状态1*/
    public static final int ID_TYPE_NEW_YEAR_ACTIVITY_STATE_2018_1 = 16;

    /**2018年状态2*/
    public static final int ID_TYPE_NEW_YEAR_ACTIVITY_STATE_2018_2 = 17;

    /**2018年状态3*/
    public static final int ID_TYPE_NEW_YEAR_ACTIVITY_STATE_2018_3 = 18;

    /**显示金币浮窗*/
    public static final int STATE_EARN_GOLD_GOLD_FLOAT = 2;

    /**显示宝箱浮窗*/
    public static final int STATE_EARN_GOLD_BOX_FLOAT = 3;

    /**显示宝箱静态*/
    public static final int STATE_EARN_GOLD_BOX_STATIC = 4;

    /**不显示金币*/
    public static final int STATE_EARN_GOLD_NO_GOLD = 1;

    @SerializedName("obj_url")
    public String objUrl;

    /**
     * Gson leaves a primitive field at its Java default when its key is absent, so a missing
     * count, id or status reads as 0.
     */
    @SerializedName("obj_count")
    public int objCount;

    @SerializedName("obj_id")
    public int objId;

    @SerializedName("obj_name")
    public String objName;

    @SerializedName("obj_subhead")
    public String objSubhead;

    @SerializedName("obj_status")
    public int objStatus;
}
