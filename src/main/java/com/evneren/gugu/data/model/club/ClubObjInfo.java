/*
 * Holds a club object's name, image, background image, status code and unread count as Gson reads
 * them from JSON.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class ClubObjInfo {

    @SerializedName("obj_name")
    public String name;

    @SerializedName("obj_img")
    public String img;

    @SerializedName("obj_bg")
    public String bgImg;

    @SerializedName("obj_status")
    public int status;

    @SerializedName("unread_num")
    public int unreadNum;
}
