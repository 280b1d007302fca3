/*
 * Gson response with a title and a list of recommended users typed as the cooperation package
 * UserInfo.
 */
package com.evneren.gugu.data.model.user;

import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RecommendNpcEnvelope {
    @SerializedName("list")
    public List<UserInfo> list;
    @SerializedName("title")
    public String title;
}
