/*
 * Plain data record for one recommended follow target, filled from JSON by Gson through the
 * `@SerializedName` keys. It holds a numeric type code, id, display name, extended user info,
 * cover image, content count, a follow flag and a list of content entries. `clone` gives a shallow
 * copy.
 */
package com.evneren.gugu.modules.home.follower.recommend.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.modules.home.follower.followed.data.FollowedVO;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 被推荐关注页实体
 */
@Deprecated
public class RecommendFollowVO implements Cloneable{
    /**
     * Candidate values for `type`; nothing in this class checks that `type` holds one of them.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_DRAMA = 2;
    public static final int TYPE_CLUB = 3;
    public static final int TYPE_CHANNEL = 4;
    @Retention(RetentionPolicy.SOURCE)
    public @interface FollowType {
    }
    @SerializedName("obj_type")
    public int type;
    @SerializedName("obj_id")
    public int id;
    @SerializedName("obj_name")
    public String title;
    @SerializedName("obj_extend")
    public FollowedVO.UserInfo userInfo;
    @SerializedName("obj_img")
    public String coverImage;
    @SerializedName("obj_content_num")
    public int contentNum;
    public boolean followed;
    @SerializedName("content_list")
    public List<Content> contentList;
    public class UserInfo{
        @SerializedName("is_vip")
        public int isVip;
        public UserLevel userLevel;
    }
    public static class Content{
        @SerializedName("obj_name")
        public String name;
        @SerializedName("obj_tag")
        public List<String> tags;
    }

    /**
     * `super.clone()` copies only references, so the copy shares `userInfo`, `contentList` and its
     * `Content` items with the original. If the exception path ever runs, the method returns this
     * same instance rather than a copy.
     */
    @Override
    public RecommendFollowVO clone() {
        RecommendFollowVO recommendFollowVO = null;
        try {
            recommendFollowVO = (RecommendFollowVO) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            recommendFollowVO = this;
        }
        return recommendFollowVO;
    }
}
