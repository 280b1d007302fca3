/*
 * Spdiy tab data for a user's home page, holding the spdiy items under "list".
 */
package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserSpdiyList extends UserHomeTabInfo.UserHomeTabData {
    @SerializedName("list")
    public List<UserSpdiyItem> list;
}
