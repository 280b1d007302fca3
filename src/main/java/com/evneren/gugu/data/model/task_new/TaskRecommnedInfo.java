package com.evneren.gugu.data.model.task_new;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TaskRecommnedInfo {
    @SerializedName("list")
    public List<TaskRecommendItem> list;
    @SerializedName("task_info")
    public TaskInfo task_info;

    /**
     * The task's progress: how many are done and how many it needs.
     */
    public static class TaskInfo {
        @SerializedName("finish_num")
        public int finish_num;
        @SerializedName("need_num")
        public int need_num;
    }
}
