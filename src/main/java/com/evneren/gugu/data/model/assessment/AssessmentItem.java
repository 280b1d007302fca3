/*
 * Gson model of one assessment item: its title, type and status, and the current prestige value
 * against its maximum.
 */
package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;

public class AssessmentItem {
    @SerializedName("current_prestige_value")
    public int currentPrestigeValue;
    @SerializedName("max_prestige_value")
    public int maxPrestigeValue;
    @SerializedName("status")
    public int status;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
}
