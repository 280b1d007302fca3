/*
 * Join tab data for a user's home page: the joined items under "list".
 */
package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserJoinList extends UserHomeTabInfo.UserHomeTabData {
    @SerializedName("list")
    public List<UserJoinItem> list;
}
