/*
 * The star count earned and the total star count, both kept as the strings the JSON carries.
 */
package com.evneren.gugu.data.model.question;

import com.google.gson.annotations.SerializedName;

public class QuestionResultEntity {
    @SerializedName("get_star_num")
    public String getStarNum;
    @SerializedName("total_star_num")
    public String totalStarNum;
}
