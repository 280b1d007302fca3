/*
 * Gson model of one task list row: task id and title, a status code, reward type and amount,
 * progress bar start and end text, a url, and top and bottom flags.
 */
package com.evneren.gugu.data.model.task_new;

import com.google.gson.annotations.SerializedName;

public class TaskListItem {
    @SerializedName("bottom")
    public boolean bottom;
    @SerializedName("progress_bar_end")
    public String progress_bar_end;
    @SerializedName("progress_bar_start")
    public String progress_bar_start;
    @SerializedName("reward_num")
    public int reward_num;
    @SerializedName("reward_type")
    public int reward_type;
    @SerializedName("status")
    public int status;
    @SerializedName("task_id")
    public String taskId;
    @SerializedName("task_title")
    public String taskTitle;
    @SerializedName("top")
    public boolean top;
    @SerializedName("url")
    public String url;

    public static class TaskListItemClick {
    }
}
