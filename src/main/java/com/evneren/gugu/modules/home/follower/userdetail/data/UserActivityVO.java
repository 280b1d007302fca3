/*
 * Gson model for one entry in a user's activity list, plus the reading-position records attached
 * to it.
 */
package com.evneren.gugu.modules.home.follower.userdetail.data;

import com.google.gson.annotations.SerializedName;

public class UserActivityVO {
    public static final int TYPE_COMIC = 1;
    public static final int TYPE_DRAMA = 2;

    /**
     * UserActivitiesApiImpl replaces this with a record built from local read history, so any
     * parsed value is discarded.
     */
    public Record start;  //开始阅读的位置
    public Record end;  //结束阅读的位置
    @SerializedName("obj_img")
    public String image;
    @SerializedName("obj_type")
    public int type;
    @SerializedName("obj_id")
    public int id;
    @SerializedName("has_new")
    public int hasNew;
    @SerializedName("obj_name")
    public String title;

    public static class Record{
        @SerializedName("obj_id")
        public int id;  //更新篇的id 漫画：章节id，题材：篇id
        public int sort;  //阅读记录的位置
    }
}
