package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class CooperationDetail {
    @SerializedName("my_user_info")
    public Object myUserInfo;
    @SerializedName("my_work_info")
    public Object myWorkInfo;
    @SerializedName("other_user_info")
    public Object otherUserInfo;
    @SerializedName("other_work_info")
    public Object otherWorkInfo;
}
