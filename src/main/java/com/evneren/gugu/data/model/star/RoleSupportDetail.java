package com.evneren.gugu.data.model.star;

import com.google.gson.annotations.SerializedName;

public class RoleSupportDetail {
    @SerializedName("my_support_info")
    public Object mySupportInfo;
    @SerializedName("role_info")
    public Object roleInfo;
}
