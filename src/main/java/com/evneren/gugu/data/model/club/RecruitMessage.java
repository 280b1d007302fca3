package com.evneren.gugu.data.model.club;

import com.evneren.gugu.data.model.cooperation.Recruit;
import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class RecruitMessage {
    @SerializedName("club")
    public Recruit.Club club;
    @SerializedName("content")
    public String content;
    @SerializedName("create_date")
    public String createDate;
    @SerializedName("deal_user")
    public User dealUser;
    @SerializedName("join_id")
    public String joinId;
    @SerializedName("status")
    public Status status;
    @SerializedName("type")
    public int type;

    /**
     * The state of the application: type 1 waits for a decision, 2 and 3 were handled by
     * dealUser; name is the text shown for it.
     */
    public static class Status {
        @SerializedName("type")
        public int type;
        @SerializedName("name")
        public String name;
    }
}
