/*
 * Gson model of one privacy option: its title, a type code and its is_allow state as an int.
 */
package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;

public class PrivacySetting {
    @SerializedName("is_allow")
    public int isAllow;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
}
