/*
 * Bundles a user's FansInfo and User profile with their privileges and tasks lists.
 */
package com.evneren.gugu.data.model.live.fans;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FansTaskList {
    @SerializedName("fans_info")
    public FansInfo fansInfo;
    @SerializedName("privileges")
    public List<FansPrivilege> privileges;
    @SerializedName("tasks")
    public List<FansTask> tasks;
    @SerializedName("user_info")
    public User userInfo;
}
