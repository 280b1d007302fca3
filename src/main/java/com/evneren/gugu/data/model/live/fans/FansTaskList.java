package com.evneren.gugu.data.model.live.fans;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class FansTaskList {
    @SerializedName("fans_info")
    public Object fansInfo;
    @SerializedName("privileges")
    public Collection privileges;
    @SerializedName("tasks")
    public Collection tasks;
    @SerializedName("user_info")
    public Object userInfo;
}
