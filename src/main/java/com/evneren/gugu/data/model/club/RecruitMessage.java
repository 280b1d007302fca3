package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class RecruitMessage {
    @SerializedName("club")
    public Object club;
    @SerializedName("content")
    public String content;
    @SerializedName("create_date")
    public String createDate;
    @SerializedName("deal_user")
    public Object dealUser;
    @SerializedName("join_id")
    public String joinId;
    @SerializedName("status")
    public int status;
    @SerializedName("type")
    public int type;
}
