/*
 * Gson-mapped record for one entry in a user's activity feed. It carries the author, title and
 * text, optional attachments (a shared work, an image list, a video, a jump link), the original
 * post when the entry is a repost, and counters and int flags for likes, comments, featuring and
 * review status. Most fields take their JSON key from @SerializedName; the others are plain public
 * fields that callers read and write directly.
 */
package com.evneren.gugu.data.model.user.trend;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.reward.ComicsReward;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.works.ShareObj;

import java.util.List;

public class TrendInfo {
    @SerializedName("log_id")
    public String logId;
    public String __year;
    public String groupName;
    @SerializedName("tag")
    public int tag;
    @SerializedName("user_info")
    public UserInfo userInfo;
    @SerializedName("extend_info")
    public ComicsReward extendInfo;
    @SerializedName("type")
    public int type;
    @SerializedName("sp_type")
    public int subType;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    // 原创动态作品
    @SerializedName("share_obj")
    @Nullable
    public ShareObj shareObj;
    // 原创动态图片
    @SerializedName("img_obj_list")
    public List<ImgObj> images;
    // 视频作品
    @SerializedName("video_obj")
    public SquarePostVideoInfo video;
    // 正片作品
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("target_id")
    public String targetId;
    @SerializedName("comment_jump_url")
    public String commentJumpUrl;
    @SerializedName("has_like")
    public int hasLike;
    /**
     * Like and comment counts are long, so values beyond the int range are kept intact.
     */
    @SerializedName("like_num")
    public long likeNum;
    @SerializedName("comment_num")
    public long commentNum;
    @SerializedName("source")
    public CircleOfConcernSource source;// 转发动态的原动态动态相关
    @SerializedName("has_featured")
    public int hasFeatured;
    @SerializedName("share_data")
    public ShareData shareData;
    @SerializedName("status")
    public int status; // 审核状态 1.审核中 2.审核通过 3.审核被屏蔽
    @SerializedName("publish_time")
    public String publishTime;
    /**
     * createTime is a long while publishTime above is a String, so the two times arrive in
     * different forms and need separate handling.
     */
    @SerializedName("create_time")
    public long createTime;

    @Override
    public String toString() {
        // Only some fields are printed: __year, video, commentJumpUrl, hasFeatured, shareData and
        // status are left out. Nested objects print through their own toString, and a null one
        // prints as "null".
        return "TrendInfo{" +
                "groupName='" + groupName + '\'' +
                ", logId='" + logId + '\'' +
                ", userInfo=" + userInfo +
                ", publishTime='" + publishTime + '\'' +
                ", createTime=" + createTime +
                ", tag=" + tag +
                ", type=" + type +
                ", subType=" + subType +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", shareObj=" + shareObj +
                ", images=" + images +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", targetId='" + targetId + '\'' +
                ", hasLike=" + hasLike +
                ", likeNum=" + likeNum +
                ", commentNum=" + commentNum +
                ", extendInfo=" + extendInfo +
                ", source=" + source +
                '}';
    }
}
