/*
 * Gson model of the sorrow solver home tab, one of the UserHomeTabData kinds: description, total
 * letter count, a user profile and a url read from "write_leter_url".
 */
package com.evneren.gugu.data.model.user.home;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class SorrowSolverInfo extends UserHomeTabInfo.UserHomeTabData {
    @SerializedName("description")
    public String description;
    @SerializedName("total_letter_num")
    public int totalLetterNum;
    @SerializedName("user_info")
    public User userInfo;
    @SerializedName("write_leter_url")
    public String writeLeterUrl;
}
