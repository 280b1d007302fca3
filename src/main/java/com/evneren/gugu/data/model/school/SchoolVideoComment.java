/*
 * A comment on a video lesson as read by Gson, including the comment it replies to, an optional
 * shared item and the author's level. clone makes a shallow copy through Object.clone. Primitive
 * and String fields are copied, but replyData, shareObj and userLevel stay shared with the
 * original, so changing one of those nested objects shows in both copies.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.vip.VipProductionListData;

import java.io.Serializable;

/**
 * 上课啦视频评论实体类
 */
public class SchoolVideoComment implements Serializable, Cloneable {
    @SerializedName("comment_id") public String id;// ID
    @SerializedName("nickname") public String name;// 昵称
    @SerializedName("avatar") public String avatar;// 头像
    @SerializedName("user_id") public String userId;// 用户ID
    @SerializedName("create_time") public String time;// 发表时间
    @SerializedName("message") public String message;// 评论内容
    @SerializedName("has_like") public int hasLike;// 评论是否点赞了
    @SerializedName("like_num") public int likeNum;// 评论赞的数量
    @SerializedName("is_vip") public int isVip;// 是否是VIP
    @SerializedName("identity_level") public int identityLevel;// 身份等级
    @SerializedName("identity_desc") public String identityDesc;// 身份描述
    @SerializedName("reply_to") public CommentData replyData;// 被回复的数据实体
    @SerializedName("share_obj") public VipProductionListData shareObj;// 分享物
    @SerializedName("userLevel") public UserLevel userLevel;// 经验等级

    /**
     * Object.clone throws CloneNotSupportedException only for classes that do not implement
     * Cloneable. This class implements it, so the catch only turns that checked exception into an
     * unchecked one.
     */
    @Override public SchoolVideoComment clone() {
        try {
            return (SchoolVideoComment) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException();
        }
    }
}
