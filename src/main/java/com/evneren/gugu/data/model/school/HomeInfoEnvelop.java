/*
 * The home screen response: the current user, an optional banner list and the list of module
 * entries, all filled by Gson.
 */
package com.evneren.gugu.data.model.school;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.common.Banner;
import com.evneren.gugu.data.model.cooperation.UserInfo;

import java.util.List;

public class HomeInfoEnvelop {
    @SerializedName("user_info") public UserInfo userInfo;
    /**
     * With no SerializedName, Gson reads the JSON key banners. The field is marked Nullable, so
     * callers must null-check it.
     */
    @Nullable public List<Banner> banners;
    @SerializedName("list") public List<HomeModule> modules;
}
