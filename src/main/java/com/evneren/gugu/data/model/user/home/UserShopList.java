package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserShopList {
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("list")
    public List<Object> list;
    @SerializedName("name")
    public String name;
}
