/*
 * Gson model collecting each user home tab's data under its own key. Every field's type extends
 * the empty UserHomeTabData, so any tab can be held through that base type; tabs absent from the
 * JSON stay null.
 */
package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;

public class UserHomeTabInfo {
    @SerializedName("join_list")
    public UserJoinList joinList;
    @SerializedName("like_works_list")
    public UserLikeWorksList likeWorksList;
    @SerializedName("shop_list")
    public UserShopList shopList;
    @SerializedName("sorrow_solver_info")
    public SorrowSolverInfo sorrowSolverInfo;
    @SerializedName("spdiy_list")
    public UserSpdiyList spdiyList;
    @SerializedName("works_list")
    public UserWorksList worksList;

    public static class UserHomeTabData {
    }
}
