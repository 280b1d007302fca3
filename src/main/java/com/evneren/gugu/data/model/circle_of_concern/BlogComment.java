/*
 * Holds one comment on a blog post as Gson reads it from JSON: the commenter's profile, the text,
 * an optional shared object, and like and follow state. It has no logic, and each field is filled
 * only from the key in its annotation.
 */
package com.evneren.gugu.data.model.circle_of_concern;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.works.ShareObj;

/**
 * 用户评论
 */
public class BlogComment {
    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("message")
    public String message;

    @SerializedName("share_obj")
    public ShareObj shareObj;

    @SerializedName("create_time")
    public String createTime;

    @SerializedName("like_num")
    public long likeNum;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("has_like")
    public int hasLike;

    @SerializedName("comment_id")
    public String id;

    @SerializedName("has_follow")
    public int hasFollow;

    @SerializedName("is_vip")
    public int isVip;

    /**
     * This is kept apart from userLevel below. The keys user_level and userLevel differ, so Gson
     * fills each field from its own key and neither overrides the other.
     */
    @SerializedName("user_level")
    public int commentUserLevel;

    @SerializedName("identity_desc")
    public String identityDesc;

    @SerializedName("identity_level")
    public int identityLevel;

    @SerializedName("userLevel")
    public UserLevel userLevel;

    @SerializedName("reply_to_user")
    public String replyToUserNickname;
}
