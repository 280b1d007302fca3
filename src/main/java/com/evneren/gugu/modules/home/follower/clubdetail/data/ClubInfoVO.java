/*
 * Holds club details parsed by Gson. Annotated fields map from snake_case keys, while name, descp,
 * level and backgroundImage are matched by their own field names.
 */
package com.evneren.gugu.modules.home.follower.clubdetail.data;

import com.google.gson.annotations.SerializedName;

public class ClubInfoVO {
    @SerializedName("club_id")
    public int id;

    @SerializedName("logo_url")
    public String icon;

    public String name;
    public String descp;
    public int level;

    @SerializedName("member_num")
    public int memberNum;

    @SerializedName("allow_member_num")
    public int maxMemberNum;

    @SerializedName("has_follow")
    public int hasFollow;

    public String backgroundImage;
}
