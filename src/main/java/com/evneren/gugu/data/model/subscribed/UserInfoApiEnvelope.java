package com.evneren.gugu.data.model.subscribed;

import com.google.gson.annotations.SerializedName;

public class UserInfoApiEnvelope {
    @SerializedName("user")
    public Object user;
}
