/*
 * Gson reads a contribution list: member_list becomes ComicClubContributionItem rows, and my_info
 * becomes a MyInfo, which extends that row type with my_rank. Because MyInfo inherits every row
 * field, the my_info entry carries the same keys as any member row plus a rank. active_value is
 * kept as a String rather than a number, so sorting or summing it needs a parse first.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ComicClubContribution {
    @SerializedName("member_list")
    public List<ComicClubContribution.ComicClubContributionItem> member_list;
    @SerializedName("my_info")
    public ComicClubContribution.MyInfo myInfo;

    public List<ComicClubContribution.ComicClubContributionItem> getMember_list() {
        return member_list;
    }

    public ComicClubContribution.MyInfo getMyInfo() {
        return myInfo;
    }

    public static class ComicClubContributionItem {
        @SerializedName("active_value")
        public String active_value;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("identity_level")
        public int identityLevel;
        @SerializedName("nick_name")
        public String nick_name;
        @SerializedName("user_id")
        public String user_id;

        public String getActive_value() {
            return active_value;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getIdentityLevel() {
            return identityLevel;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getUser_id() {
            return user_id;
        }
    }

    /**
     * Gson also fills the inherited fields from the my_info object, taking their JSON key names
     * from the parent class's annotations.
     */
    public static class MyInfo extends ComicClubContributionItem {
        @SerializedName("my_rank")
        public int my_rank;

        public int getMy_rank() {
            return my_rank;
        }
    }
}
