/*
 * Gson response holding a titled list of task rows, read from "task_list" and "title_name".
 */
package com.evneren.gugu.data.model.task_new;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TaskNewList {
    @SerializedName("task_list")
    public List<TaskListItem> taskList;
    @SerializedName("title_name")
    public String titleName;
}
