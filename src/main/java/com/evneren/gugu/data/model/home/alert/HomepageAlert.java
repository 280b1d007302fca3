/*
 * Describes one object for a home-page alert: its id, image URL, name, int type and URL, each
 * taken from an obj_-prefixed key.
 */
package com.evneren.gugu.data.model.home.alert;

import com.google.gson.annotations.SerializedName;

public class HomepageAlert {
    @SerializedName("obj_id")
    public String objId;
    @SerializedName("obj_img_url")
    public String objImgUrl;
    @SerializedName("obj_name")
    public String objName;
    @SerializedName("obj_type")
    public int objType;
    @SerializedName("obj_url")
    public String objUrl;
}
