/*
 * One invite award grade: a grade number, a num count, a status, and gem amounts kept as strings.
 */
package com.evneren.gugu.data.model.invite;

import com.google.gson.annotations.SerializedName;

public class InviteAwardGrade {
    @SerializedName("gems")
    public String gems;
    @SerializedName("gold_gems")
    public String goldGems;
    @SerializedName("grade")
    public int grade;
    @SerializedName("num")
    public int num;
    @SerializedName("status")
    public int status;
}
