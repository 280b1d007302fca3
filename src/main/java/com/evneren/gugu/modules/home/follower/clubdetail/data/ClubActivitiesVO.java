/*
 * Holds one club activity entry parsed by Gson; every field maps from a JSON key given in its
 * annotation rather than from the field name.
 */
package com.evneren.gugu.modules.home.follower.clubdetail.data;

import com.google.gson.annotations.SerializedName;

public class ClubActivitiesVO {
    @SerializedName("obj_name")
    public String title;

    @SerializedName("obj_desc")
    public String desc;

    @SerializedName("obj_img")
    public String img;

    @SerializedName("obj_id")
    public int id;

    @SerializedName("obj_type")
    public int type;

    @SerializedName("has_new")
    public int hasNew;
}
