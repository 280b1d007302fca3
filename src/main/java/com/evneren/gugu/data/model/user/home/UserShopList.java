/*
 * Shop tab data for a user's home page: a name, a jump url and the shop items.
 */
package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserShopList extends UserHomeTabInfo.UserHomeTabData {
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("list")
    public List<UserShopItem> list;
    @SerializedName("name")
    public String name;
}
