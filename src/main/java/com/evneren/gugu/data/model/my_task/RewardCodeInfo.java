/*
 * Holds only the title_image string from its JSON.
 */
package com.evneren.gugu.data.model.my_task;

import com.google.gson.annotations.SerializedName;

public class RewardCodeInfo {
    @SerializedName("title_image")
    public String titleImage;
}
