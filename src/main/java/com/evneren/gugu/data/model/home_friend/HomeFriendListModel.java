/*
 * Gson wrapper holding a count and a list of HomeFriendInfoModel entries.
 */
package com.evneren.gugu.data.model.home_friend;

import java.util.List;

public class HomeFriendListModel {

    public int counts;

    public List<HomeFriendInfoModel> list;
}
