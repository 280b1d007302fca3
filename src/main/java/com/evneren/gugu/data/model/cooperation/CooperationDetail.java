/*
 * Gson fills this with both sides of a cooperation, from the JSON's my_ and other_ keys: each side
 * has user info and work info.
 */
package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class CooperationDetail {
    @SerializedName("my_user_info")
    public UserInfo myUserInfo;
    @SerializedName("my_work_info")
    public WorkInfo myWorkInfo;
    @SerializedName("other_user_info")
    public UserInfo otherUserInfo;
    @SerializedName("other_work_info")
    public WorkInfo otherWorkInfo;
}
