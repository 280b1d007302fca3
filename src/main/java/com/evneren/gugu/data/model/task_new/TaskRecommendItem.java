/*
 * Gson model of one recommended work: object id and type code, single id, title and title image, a
 * token string and an integer work status.
 */
package com.evneren.gugu.data.model.task_new;

import com.google.gson.annotations.SerializedName;

public class TaskRecommendItem {
    @SerializedName("obj_id")
    public String obj_id;
    @SerializedName("obj_type")
    public int obj_type;
    @SerializedName("single_id")
    public String single_id;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("token")
    public String token;
    @SerializedName("work_status")
    public int work_status;
}
