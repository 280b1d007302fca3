/*
 * Gson fills this with one banner for plays: a title, an image, a web URL, and an object id, type
 * and jump type. objType is a string, while objJumpType is an int.
 */
package com.evneren.gugu.data.model.drama;

import com.google.gson.annotations.SerializedName;

public class PlaysBanner {
    @SerializedName("image")
    public String image;
    @SerializedName("link_web_url")
    public String linkWebUrl;
    @SerializedName("obj_id")
    public String objId;
    @SerializedName("obj_jump_type")
    public int objJumpType;
    @SerializedName("obj_type")
    public String objType;
    @SerializedName("title")
    public String title;
}
