/*
 * Star vote page data: the role and group, share info, title image, user token, vote counts and
 * limits, and a list of StarVoteList options. Every field is public, and the class has no getters.
 */
package com.evneren.gugu.data.model.star;

import com.evneren.gugu.data.model.movie.ShareInfo;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class StarVoteVo {
    @SerializedName("gems")
    public int gems;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("is_allow")
    public int isAllow;
    @SerializedName("limit_total")
    public int limitTotal;
    /**
     * Each option carries its price as a string but its num and type as ints, and is_use is an int
     * flag.
     */
    @SerializedName("list")
    public List<StarVoteVo.StarVoteList> list;
    @SerializedName("role_name")
    public String roleName;
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    @SerializedName("title_img")
    public String titleImg;
    @SerializedName("user_token")
    public String userToken;
    @SerializedName("vote_num")
    public int voteNum;
    @SerializedName("web_role_num")
    public int webRoleNum;

    public static class StarVoteList {
        @SerializedName("icon")
        public String icon;
        @SerializedName("id")
        public String id;
        @SerializedName("is_use")
        public int isUse;
        @SerializedName("num")
        public int num;
        @SerializedName("price")
        public String price;
        @SerializedName("type")
        public int type;
    }
}
