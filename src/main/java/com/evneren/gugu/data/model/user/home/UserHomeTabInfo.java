package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;

public class UserHomeTabInfo {
    @SerializedName("join_list")
    public Object joinList;
    @SerializedName("like_works_list")
    public Object likeWorksList;
    @SerializedName("shop_list")
    public Object shopList;
    @SerializedName("sorrow_solver_info")
    public Object sorrowSolverInfo;
    @SerializedName("spdiy_list")
    public Object spdiyList;
    @SerializedName("works_list")
    public Object worksList;

    public static class UserHomeTabData {
    }
}
