/*
 * Video lesson details as one response: the nested video fields and the user, parsed by Gson from
 * video_info and user_info. VideoInfo is a non-static inner class, so each instance keeps a
 * reference to its enclosing SchoolVideoInfo. Java serialization writes that outer object along
 * with it.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.cooperation.UserInfo;

import java.io.Serializable;

/**
 * 上课啦视频信息实体类
 */
public class SchoolVideoInfo implements Serializable{

    @SerializedName("video_info") public VideoInfo videoInfo;
    /**
     * Stays null when the response has no user_info key, since Gson leaves unmatched fields at
     * their defaults.
     */
    @SerializedName("user_info") public UserInfo userInfo;

    public class VideoInfo implements Serializable{

        @SerializedName("training_id") public String id;// 课程（练习）id

        @SerializedName("title") public String title;// 标题
        @SerializedName("title_image") public String titleImage;// 封面图
        @SerializedName("video_url") public String videoUrl;// 视频链接
        @SerializedName("video_desc") public String videoDesc;// 视频描述

        @SerializedName("has_like") public int hasLike;// 是否点赞了
        @SerializedName("like_num") public int likeNum;// 点赞数量
        @SerializedName("next_training_id") public String nextId;

        @SerializedName("video_hls_key") public String key;
        @SerializedName("token") public String token;// 视频链接Token
    }
}
