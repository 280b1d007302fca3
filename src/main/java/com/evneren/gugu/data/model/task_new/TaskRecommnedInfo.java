package com.evneren.gugu.data.model.task_new;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TaskRecommnedInfo {
    @SerializedName("list")
    public List<TaskRecommendItem> list;
    @SerializedName("task_info")
    public Object task_info;
}
