/*
 * Maps one role-vote post response through Gson: a rule block, the viewer's own roles, the
 * ranking, support entries with their supporting users, and a gift list, plus group id, user token
 * and share data. The nested types are plain field holders. Only RoleVoteGift defines equality, so
 * only gifts can be compared or deduplicated by value in collections. The nullable lists may be
 * missing from a response and must be null-checked before they are iterated.
 */
package com.evneren.gugu.data.model.star;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.movie.ShareInfo;
import com.evneren.gugu.data.model.user.User;

import java.util.List;

/**
 * 角色选秀的帖子信息实体类
 */

public final class RoleVoteInfo {

    /**
     * Null when the response omits role_vote_config, so check it before reading the image or time
     * fields.
     */
    @SerializedName("role_vote_config")
    @Nullable
    public RoleVoteRule rule;

    /**
     * There is no initializer, so a missing key leaves this null rather than an empty list; the
     * same holds for ranks, supports and gifts.
     */
    @SerializedName("my_role_list")
    @Nullable
    public List<MyRoleInfo> roles;

    @SerializedName("rank_list")
    @Nullable
    public List<RankInfo> ranks;

    @SerializedName("support_list")
    @Nullable
    public List<SupportInfo> supports;

    @SerializedName("role_gift_list")
    @Nullable
    public List<RoleVoteGift> gifts;

    @SerializedName("group_id")
    public String groupId;

    @SerializedName("cur_user_token")
    public String curUserToken;
    
    @SerializedName("rule_vote_share_info")
    @Nullable
    public ShareInfo shareInfo;

    /**
     * 角色选秀投票规则
     */
    public static final class RoleVoteRule {
        @SerializedName("title_img")
        public String titleImageUrl;

        @SerializedName("vote_time")
        public String voteTime;

        @SerializedName("rule_img")
        public String ruleImageUrl;
    }

    /**
     * 我的侧角色信息（带投票）
     */
    public static final class MyRoleInfo {
        @SerializedName("role_id")
        public String roleId;

        @SerializedName("title_img")
        public String titleImageUrl;

        @SerializedName("role_name")
        public String roleName;

        /**
         * Vote total as an int. MyRoleInfo calls it totalNum, while RankInfo and SupportInfo map
         * the same wire key to totalNumber.
         */
        @SerializedName("total_num")
        public int totalNum;

        @SerializedName("status")
        public int status;

        @SerializedName("identity_level")
        public int identityLevel;

        @SerializedName("identity_desc")
        public String identityDesc;

        @SerializedName("introduce_video_url")
        public String introduceVideoUrl;

        @SerializedName("big_role_img")
        public String bigRoleImageUrl;

        /**
         * Kept as an int flag, not a boolean, so compare its value.
         */
        @SerializedName("has_free_call")
        public int hasFreeCall;
    }

    /**
     * 排行信息
     */
    public static final class RankInfo {
        @SerializedName("rank_id")
        public String rankId;

        @SerializedName("role_id")
        public String roleId;

        @SerializedName("title_img")
        public String titleImageUrl;

        /**
         * The role_tag key is stored as a string in roleTagColor; SupportInfo maps it the same
         * way.
         */
        @SerializedName("role_tag")
        public String roleTagColor;

        @SerializedName("role_name")
        public String roleName;

        @SerializedName("total_num")
        public int totalNumber;

        @SerializedName("status")
        public int status;

        @SerializedName("big_role_img")
        public String bigRoleImageUrl;

        @SerializedName("has_free_call")
        public int hasFreeCall;

        @SerializedName("introduce_video_url")
        public String introduceVideoUrl;
    }

    /**
     * 支持的信息
     */
    public static final class SupportInfo {
        @SerializedName("rank_id")
        public String rankId;

        @SerializedName("role_id")
        public String roleId;

        @SerializedName("title_img")
        public String titleImageUrl;

        @SerializedName("role_tag")
        public String roleTagColor;

        @SerializedName("role_name")
        public String roleName;

        @SerializedName("total_num")
        public int totalNumber;

        /**
         * Supporting users for this role; null when the key is absent.
         */
        @SerializedName("support_user_list")
        public List<User> supportUsers;
    }

    /**
     * 投票礼物
     */
    public static final class RoleVoteGift {
        @SerializedName("role_id")
        public String roleId;

        @SerializedName("role_name")
        public String roleName;

        @SerializedName("title_img")
        public String titleImageUrl;

        /**
         * gift_num arrives as a string, not a number, so parse it before doing arithmetic. It also
         * takes part in equals and hashCode.
         */
        @SerializedName("gift_num")
        public String giftNumber;
        @SerializedName("identity_level")
        public int identityLevel;

        @SerializedName("identity_desc")
        public String identityDesc;

        /**
         * Equality uses only roleId, roleName, titleImageUrl and giftNumber. Two gifts that differ
         * only in identityLevel or identityDesc compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (!(o instanceof RoleVoteGift)) return false;

            RoleVoteGift that = (RoleVoteGift) o;

            // Each comparison treats two nulls as equal, and a null against a non-null as unequal.
            if (roleId != null ? !roleId.equals(that.roleId) : that.roleId != null) return false;
            if (roleName != null ? !roleName.equals(that.roleName) : that.roleName != null)
                return false;
            if (titleImageUrl != null ? !titleImageUrl.equals(that.titleImageUrl) : that.titleImageUrl != null)
                return false;
            return giftNumber != null ? giftNumber.equals(that.giftNumber) : that.giftNumber == null;

        }

        @Override
        public int hashCode() {
            // Hashes the same four fields as equals with the multiplier 31, so equal gifts always
            // share a hash. A gift whose four fields are all null hashes to 0.
            int result = roleId != null ? roleId.hashCode() : 0;
            result = 31 * result + (roleName != null ? roleName.hashCode() : 0);
            result = 31 * result + (titleImageUrl != null ? titleImageUrl.hashCode() : 0);
            result = 31 * result + (giftNumber != null ? giftNumber.hashCode() : 0);
            return result;
        }
    }

}
