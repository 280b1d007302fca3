/*
 * Gson response wrapping a single recommended item under the key "item".
 */
package com.evneren.gugu.data.model.task_new;

import com.google.gson.annotations.SerializedName;

public class TaskComicShare {
    @SerializedName("item")
    public TaskRecommendItem item;
}
