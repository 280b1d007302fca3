/*
 * Gson response holding one recommended item under "item", shaped the same as the comic share
 * response.
 */
package com.evneren.gugu.data.model.task_new;

import com.google.gson.annotations.SerializedName;

public class TaskMovieShare {
    @SerializedName("item")
    public TaskRecommendItem item;
}
