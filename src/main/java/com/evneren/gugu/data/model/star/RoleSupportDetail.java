/*
 * Support detail that pairs the current user's support entry with the role's info. Both nested
 * classes are plain Gson holders with public fields.
 */
package com.evneren.gugu.data.model.star;

import com.google.gson.annotations.SerializedName;

public class RoleSupportDetail {
    @SerializedName("my_support_info")
    public MySupportInfo mySupportInfo;
    @SerializedName("role_info")
    public RoleInfo roleInfo;

    public static class MySupportInfo {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("avatar_img")
        public String avatarImg;
        @SerializedName("identity_level")
        public int identityLevel;
        @SerializedName("rank")
        public int rank;//应援排名，0 表示未上榜
        /**
         * The support count for this user, separate from RoleInfo.supportNum, which is read under
         * the same key in the role object.
         */
        @SerializedName("support_num")
        public int supportNum;
    }

    public static class RoleInfo {
        @SerializedName("role_id")
        public String roleId;
        @SerializedName("poster_img")
        public String posterImg;
        @SerializedName("status")
        public int status;//1: 可应援
        @SerializedName("has_free_call")
        public int hasFreeCall;//1: 还有免费应援
        /**
         * The role's own support count, taken from the role_info object.
         */
        @SerializedName("support_num")
        public int supportNum;
    }
}
